/*
 * Loads an SVGA animation from a typed name or full URL, swaps a bundled bitmap into one of its
 * image slots and plays it in the screen's SVGAImageView. onCreate looks up the views, presets the
 * name box from defaultName and wires the button; each click creates a fresh SVGAParser and parses
 * the resolved URL. When parsing succeeds, the entity is wrapped in an SVGADrawable with an
 * SVGADynamicEntity that carries the replacement bitmap, and animation starts. Parse failures and
 * bad URLs only show a toast.
 */
package com.galmeto.kk.main

import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.galmeto.kk.R
import com.galmeto.kkcommon.activity.BaseActivity
import com.galmeto.kkcommon.util.CommonUtil
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGACallback
import java.net.MalformedURLException
import java.net.URL

class SvgaTestActivity : BaseActivity() {

    private var svgaImageView: SVGAImageView? = null

    @JvmField
    var defaultName:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_svga_test)

        svgaImageView = findViewById<View>(R.id.imageView) as SVGAImageView

        // All three SVGACallback methods are empty, so playback events from the view are ignored.
        svgaImageView?.callback = SvgaCallbackStub()

        val nameTv = findViewById<View>(R.id.name_input) as EditText

        defaultName?.also { nameTv.setText(it) }

        // The text here is used as the key of the animation slot that receives the replacement
        // bitmap.
        val nameTihan = findViewById<View>(R.id.name_tihan) as EditText

        (findViewById<View>(R.id.btn) as Button).apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val parser = SVGAParser(this@SvgaTestActivity)
                    val name = nameTv.text.toString()
                    // 输入不含 http 时按文件名拼接测试地址
                    val url = if(nameTv.text.contains("http")) { name } else { "http://203.0.113.72:8080/test/file/${nameTv.text}.svga" }
                    // The return leaves onClick, so a malformed URL never reaches the parser.
                    val parsedUrl = try { URL(url) } catch (e: MalformedURLException) { CommonUtil.showToast("parse error"); return }
                    parser.parse(parsedUrl, object : SVGAParser.ParseCompletion{
                        override fun onError() {
                            CommonUtil.showToast("parse error")
                        }

                        @RequiresApi(Build.VERSION_CODES.KITKAT)
                        override fun onComplete(mSVGAVideoEntity: SVGAVideoEntity) {
                            // The dynamic entity is handed to the drawable first and filled
                            // afterwards, with the bitmap keyed by the nameTihan text read at
                            // completion time rather than at click time.
                            val drawable = SVGADynamicEntity()
                            val svgaDrawable = SVGADrawable(mSVGAVideoEntity, drawable)
                            val bmp = BitmapFactory.decodeResource(this@SvgaTestActivity.resources, R.drawable.kk_pk_streak_win_1)
                            drawable.setDynamicImage(bmp, nameTihan.text.toString())
                            svgaImageView?.setImageDrawable(svgaDrawable)
                            // Runs after setImageDrawable so the newly parsed drawable is the one
                            // that plays.
                            svgaImageView?.startAnimation()
                        }
                    })
                }
            })
        }

    }

    class SvgaCallbackStub : SVGACallback{
        override fun onStep(p0: Int, p1: Double) {}

        override fun onRepeat() {}

        override fun onFinished() {}

    }
}
