/*
 * Shows a full-screen guide of remote images in a ViewPager, with a row of dot indicators, for
 * subclasses to drive. After the layout is set, a subclass calls initGuide with image URLs. It
 * builds one page and one dot per URL, wires the pager and its page-change listener, then calls
 * initEnd. listImage and pointViewList grow in step, so a page position is also a dot index.
 */
package com.f.facewashcar.base.local

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.sinata.xldutils.utils.clickDelay
import cn.sinata.xldutils.utils.visible

import com.f.facewashcar.R
import com.f.facewashcar.base.MyBaseActivity
import com.f.facewashcar.netUtls.timeOver
import com.f.facewashcar.utils.glide.GlideUtil
import com.xuexiang.xui.utils.DensityUtils

abstract class BaseGrideActivity : MyBaseActivity() {
    var listImage: MutableList<View> = mutableListOf()
    var pointViewList: MutableList<View> = mutableListOf()
    override fun setContentView() {
        setContentView(R.layout.base_activity_gride)
    }

    override fun initView() {
        showHeader(false)
        showTitle(false)
    }


    /**
     * 显示的图片列表
     */
    fun initGuide(list: List<String>) {
        for (i in list.indices) {
            val inflate = layoutInflater.inflate(R.layout.item_gride, null)
            GlideUtil.load(this, list[i], inflate.findViewById<ImageView>(R.id.iv_gride), 0)
            listImage.add(inflate)
            // Compares by value, so any page whose URL equals the last URL also shows the button
            // that calls toNext.
            if (list.last() == list[i]) {
                inflate.findViewById<Button>(R.id.btn_to).visibility = View.VISIBLE
                inflate.findViewById<Button>(R.id.btn_to).setOnClickListener {
                    toNext()
                }
            }
            // Captures the loop index i, so clickNum receives the zero-based position of the
            // tapped page.
            inflate.setOnClickListener {
                clickNum(i)
            }
            val pointView = View(this)
            pointViewList.add(pointView)
            findViewById<LinearLayout>(R.id.ll_container).addView(pointView)
            // Must follow addView: the LinearLayout assigns its own LayoutParams there, which
            // makes this cast valid and gives each dot a 6dp square with 3dp margins on each side.
            val pointViewParams = pointView.layoutParams as LinearLayout.LayoutParams
            pointViewParams.width = DensityUtils.dp2px(6F)
            pointViewParams.height = DensityUtils.dp2px(6F)
            pointViewParams.marginStart = DensityUtils.dp2px(3F)
            pointViewParams.marginEnd = DensityUtils.dp2px(3F)

        }
        // With an empty list there are no pages or dots, so the skip button found in the activity
        // layout is shown instead.
        if (pointViewList.size > 0) {
            showPoint(pointViewList[0])
        } else {
            showStop()
        }
        if (listImage.size > 0) {
            // The first page's button works as a skip button, and its text is rewritten on each
            // timer tick with the value passed to the callback.
            val btn_to = listImage[0].findViewById<Button>(R.id.btn_to)
            btn_to.visible()
            btn_to.clickDelay {
                toNext()
            }
            time = timeOver(6000) {
                btn_to.text = "跳过($it)"
            }
        }


        findViewById<ViewPager>(R.id.view_pager_gride).adapter = MyPagerAdapter(listImage)
        findViewById<ViewPager>(R.id.view_pager_gride).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Safe to index because every page added a matching dot, so position 2 highlights
                // the third dot.
                showPoint(pointViewList[position])
            }

        })
        initEnd()
    }

    fun showStop() {
        findViewById<Button>(R.id.btn_to).visible()
        findViewById<Button>(R.id.btn_to).text = "跳过"
        findViewById<Button>(R.id.btn_to).clickDelay {
            toNext()
        }
    }

    /**
     * Holds the timer from initGuide, so that onPause can reach it.
     */
    var time: CountDownTimer? = null

    override fun onPause() {
        super.onPause()
        // Calls the timer's onFinish callback directly when the screen pauses.
        time?.onFinish()
    }

    /**
     * 点击跳转下一个界面
     */
    abstract fun toNext()

    /**
     * 点击了第几个
     */
    abstract fun clickNum(num: Int)

    /**
     * 结束执行
     */
    open fun initEnd() {

    }

    /**
     * 选中状态，重置所有点
     */
    fun showPoint(view: View) {
        // Resets every dot to the unselected drawable first, so exactly one dot ends up
        // highlighted.
        for (item in pointViewList) {
            item.setBackgroundResource(R.drawable.point_select_false)
        }
        view.setBackgroundResource(R.drawable.point_select)
    }


    class MyPagerAdapter(private val listImage: List<View>) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Works because instantiateItem returns the page view itself as the item key.
            return view == `object`
        }

        override fun getCount(): Int {
            return listImage.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only detaches the view. The view stays in listImage and is added again when the page
            // is recreated.
            container.removeView(listImage[position])
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(listImage[position])
            return listImage[position]
        }

    }
}
