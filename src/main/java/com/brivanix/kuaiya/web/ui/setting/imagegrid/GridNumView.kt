/*
 * Draws a square preview of a grid of filled cells, gridNum cells on each side, with 6dp gaps
 * between them. Cell positions are worked out lazily on the first draw after construction or after
 * setNum. setNum clears layoutDirty and invalidates the view. updateLayout then sizes the cells
 * from measuredWidth and stores each cell's top-left corner in pointArray, and onDraw paints those
 * corners as rectangles.
 */
package com.brivanix.kuaiya.web.ui.setting.imagegrid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil

class GridNumView : View{

    private val mDivideWidth : Int by lazy {
        DimensionUtil.dpToPx(6)
    }
    private val mPaint : Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ResourcesUtil.getColor(R.color.black_200)
        }
    }

    private var cellSize = 0
    private lateinit var pointArray : Array<Point?>
    // true once the cell positions have been computed for the current grid size
    private var layoutDirty = false
    private var gridNum = 3

    constructor(context: Context) : this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // square view: height follows the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), getDefaultSize(suggestedMinimumWidth, widthMeasureSpec))
    }

    override fun onDraw(canvas: Canvas?) {
        if(canvas == null){
            return
        }
        canvas.save()
        // Runs before the loop reads pointArray, so the lateinit array is set on the first draw. A
        // later change of width alone does not recompute the positions.
        updateLayout()

        for (point in pointArray) {
            if(point != null) {
                // Each cell is a square of cellSize pixels starting at its stored corner.
                canvas.drawRect(point.x.toFloat(), point.y.toFloat(), (point.x + cellSize).toFloat(), (point.y + cellSize).toFloat(), mPaint)
            }
        }
        canvas.restore()
    }

    /**
     * Marks the positions stale, so the next onDraw rebuilds them for the new count.
     */
    fun setNum(num: Int){
        gridNum = num
        layoutDirty = false

        invalidate()
    }

    private fun updateLayout(){
        if(layoutDirty){
            return
        }
        layoutDirty = true

        // The gaps are taken out first and the rest is split evenly. For example, a width of 300px
        // with an 18px gap and 3 cells gives (300 - 2*18)/3 = 88. The cells then start at 0, 106
        // and 212, and the last one ends at 300.
        cellSize = ((measuredWidth - (gridNum - 1) * mDivideWidth).toFloat() / gridNum).toInt()
        pointArray = arrayOfNulls(gridNum * gridNum)
        for(i in 0 until gridNum){
            for(j in 0 until gridNum){
                // Row-major index: row i sets y and column j sets x, each step being one cell plus
                // one gap.
                pointArray[i * gridNum + j] = Point((cellSize + mDivideWidth) * j ,(cellSize + mDivideWidth) * i)
            }
        }

    }


}
