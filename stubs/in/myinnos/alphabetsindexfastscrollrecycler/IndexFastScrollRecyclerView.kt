/*
 * Stand-in for IndexFastScrollRecyclerView of the alphabets index fast scroll library
 * (in.myinnos.alphabetsindexfastscrollrecycler), which is not served by any registry here: a
 * RecyclerView that draws its adapter's SectionIndexer sections as a bar along its right edge and
 * scrolls to the section under a touch on that bar.
 */
package `in`.myinnos.alphabetsindexfastscrollrecycler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class IndexFastScrollRecyclerView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    RecyclerView(context, attrs, defStyle) {

    private val density = resources.displayMetrics.density
    private var margin = 0f
    private var cornerRadius = 0f
    private var touchingBar = false
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    /** The bar's distance from the view's edges, in dp. */
    fun setIndexbarMargin(margin: Float) {
        this.margin = margin * density
    }

    /** The bar's corner radius, in pixels. */
    fun setIndexBarCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
    }

    private fun sections(): Array<Any> = (adapter as? SectionIndexer)?.sections ?: emptyArray()

    private fun bar() = RectF(width - margin - 20 * density, margin, width - margin, height - margin)

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val sections = sections()
        if (sections.isEmpty()) return
        val bar = bar()
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, barPaint)
        val step = bar.height() / sections.size
        sections.forEachIndexed { i, section ->
            canvas.drawText(section.toString(), bar.centerX(), bar.top + step * i + (step + textPaint.textSize) / 2, textPaint)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        onBar(event) || super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchingBar && !onBar(event)) return super.onTouchEvent(event)
        touchingBar = event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE
        val sections = sections()
        val bar = bar()
        val index = ((event.y - bar.top) / bar.height() * sections.size).toInt().coerceIn(0, sections.size - 1)
        val position = (adapter as SectionIndexer).getPositionForSection(index)
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
        return true
    }

    private fun onBar(event: MotionEvent) = event.actionMasked == MotionEvent.ACTION_DOWN &&
            sections().isNotEmpty() && bar().contains(event.x, event.y)
}
