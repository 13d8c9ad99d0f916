/*
 * Shows one of five dialogs: password entry, captcha confirmation, a trading menu, a QR code built
 * from the cached user, and a notice. The caller creates it with a type, sets data and listeners
 * through the setters, then shows it. onCreateView inflates and wires the layout for that type,
 * and onStart sizes the window. Both payment paths fetch a captcha through loadCodeID into the
 * companion fields, then pass the password, captcha id and typed code to PayClickListener. With no
 * cached pay password, the password dialog opens a child ACTION_PAY_PASSWORD_CODE dialog and
 * relays that child's result.
 */
package com.yn.blockchainproject.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.reflect.TypeToken
import com.king.zxing.util.CodeUtils
import com.moving.kotlin.frame.ext.loadImage
import com.sharedlibrary.custom.ext.dp2px
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.R
import com.yn.blockchainproject.entity.CheckCodeBean
import com.yn.blockchainproject.entity.GongGaoBean
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.EncryptAndDecodeUtils
import com.yn.blockchainproject.utils.ToastUtils
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

/**
 * Dialog whose layout and behaviour are chosen by dialogType, one of the ACTION_ constants. Both
 * constructor arguments and the listeners are held as plain fields, so a dialog the system
 * re-creates has none of them and closes itself.
 */
class MyViewDialogFragment(private val mContext: Context, private val dialogType: Int) : DialogFragment() {

    /**
     * Type 0 matches no ACTION_ constant, so onStart leaves the window as it is and onCreateView
     * returns no view.
     */
    constructor() : this(MyApplication.mContext, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dismiss runs in onCreate, before any view exists, so a type-0 dialog closes before it
        // draws anything.
        if (dialogType == 0) dismiss()
    }

    companion object{
        const val ACTION_PAY_PASSWORD = 1
        const val ACTION_TRADING_MENU = 2
        const val ACTION_RECHARGE_QR = 3
        const val ACTION_NOTIFY_HINT = 4
        const val ACTION_PAY_PASSWORD_CODE = 5
        /**
         * These are shared by every instance and set only by loadCodeID, which clears them when it
         * starts, so a value left by an earlier dialog is never confirmed.
         */
        var loadCheckCodeBeanID = ""
        var loadCheckCodeBeanImg = ""
    }

    private var  payClickListener :PayClickListener? = null
    private var  mSelectItemClickListener :SelectItemClickListener? = null
    private var  payCodeCheckClickListener :PayCodeCheckClickListener? = null

    private var dialogView: View?=null
    fun setPayClickListener(lis:PayClickListener ) {
        this.payClickListener = lis
    }
    fun setSelectItemClickListener(lis:SelectItemClickListener ) {
        this.mSelectItemClickListener = lis

    }
    private var qrType: String = ""
    fun setQRtype(type: String) {
        this.qrType = type
    }

    private var mGongGaoData: GongGaoBean? = null

    fun setGongGaoData(temp: GongGaoBean) {
        this.mGongGaoData = temp
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // dialog is non-null only between onCreateDialog and destruction, so the double-bang
        // assumes onStart is reached through a normal show.
        val window = dialog!!.window
        //设置dialog布局
        if (dialogType == ACTION_PAY_PASSWORD || dialogType == ACTION_PAY_PASSWORD_CODE) {
            val params = window!!.attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
            dialog.setCanceledOnTouchOutside(true)
        }
        // The margins are fractions of the screen size. With TOP gravity, a verticalMargin of 0.05
        // on a 2000 px tall screen moves the menu about 100 px down.
        if (dialogType == ACTION_TRADING_MENU) {
            val params = window!!.attributes
            params.gravity = Gravity.TOP
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.horizontalMargin = 1f
            params.verticalMargin = 0.05f
            window.attributes = params
            dialog.setCanceledOnTouchOutside(true)
        }
        if (dialogType == ACTION_RECHARGE_QR) {
            val params = window!!.attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            dialog.setCanceledOnTouchOutside(true)
        }
        // Outside touches do nothing here, so the close icon is the only control that dismisses
        // the notice from its own UI.
        if (dialogType == ACTION_NOTIFY_HINT) {
            val params = window!!.attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
            dialog.setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog = dialog
        val window = dialog!!.window
        //去除dialogTitle
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the inflated layout's own shape show, with no
        // default dialog frame behind it.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        when (dialogType) {
            ACTION_PAY_PASSWORD -> {
                val mPayPassWord = MyApplication.mPayPassWord
                // With no cached password the user types one first, and the captcha comes in a
                // second dialog. Otherwise the cached password is used and only the captcha is
                // asked for.
                if (mPayPassWord.isNullOrEmpty()) {
                    dialogView = inflater.inflate(R.layout.dialogfragment_input_password, container)
                    val pasInputView = dialogView!!.findViewById<EditText>(R.id.inputPassword)
                    dialogView!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
                        dismiss()
                    }
                    dialogView!!.findViewById<TextView>(R.id.next).setOnClickListener {
                        val pasInputStr = pasInputView.text.toString().trim()
                        if (pasInputStr.isEmpty()) {
                            ToastUtils.showToast("密码不能为空")
                            return@setOnClickListener
                        }
                        // The child never checks the password. It only collects the captcha, and
                        // its check callback adds the password typed here before calling
                        // payClickListener.
                        val fragment = MyViewDialogFragment(mContext, ACTION_PAY_PASSWORD_CODE)
                        fragment.setCheckCode(pasInputStr)
                        fragment.setPayCodeCheckClickListener(object : PayCodeCheckClickListener {
                            override fun check(codeId: String, codeStr: String) {
                                // If no payClickListener was set, the callback does nothing and
                                // this password dialog stays open. The child still dismisses
                                // itself.
                                if (payClickListener != null) {
                                    payClickListener?.pay(pasInputStr, codeId, codeStr)
                                    dismiss()
                                }
                            }
                        })
                        // Using childFragmentManager ties the captcha dialog to this dialog's
                        // lifecycle rather than to the activity's.
                        fragment.show(childFragmentManager, "mdf")
                    }
                } else {
                    dialogView = inflater.inflate(R.layout.dialogfragment_input_password_code, container)
                    val codeInputView = dialogView!!.findViewById<EditText>(R.id.inputCode)
                    val codeImg = dialogView!!.findViewById<ImageView>(R.id.img)
                    // The captcha loads as soon as the view is built. Tapping the image requests a
                    // new one, which clears the stored id until the reply arrives.
                    loadCodeID(codeImg)
                    codeImg.setOnClickListener {
                        loadCodeID(codeImg)
                    }
                    dialogView!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
                        dismiss()
                    }
                    val confirm = dialogView!!.findViewById<TextView>(R.id.confirm)
                    // This time is set once, when the view is built, and is not updated on clicks.
                    // Taps within the first second are ignored: built at t=5000 ms, a tap at 5800
                    // is dropped and one at 6100 goes ahead.
                    var mClickSystemTime= System.currentTimeMillis()
                    confirm.setOnClickListener {
                        if (System.currentTimeMillis()>mClickSystemTime+1000) {
                            // Both fields are empty while a captcha request is in flight or after
                            // it failed, so confirming then only shows a retry toast.
                            if (loadCheckCodeBeanID.isNullOrEmpty() || loadCheckCodeBeanImg.isNullOrEmpty()) {
                                ToastUtils.showToast("请稍后再试")
                                return@setOnClickListener
                            }
                            val codeStr = codeInputView.text.toString().trim()
                            if (codeStr.isEmpty()) {
                                ToastUtils.showToast("验证码不能为空")
                                return@setOnClickListener
                            }
                            if (payClickListener != null) {
                                // In this branch the cached password is sent with the captcha id
                                // and the typed code, and the dialog closes only if a listener is
                                // set.
                                payClickListener?.pay(
                                    MyApplication.mPayPassWord,
                                    loadCheckCodeBeanID, codeStr
                                )
                                dismiss()
                            }
                        }
                    }
                }
            }
            // Each menu entry calls its listener method, if a listener is set, and then closes the
            // menu.
            ACTION_TRADING_MENU -> {
                dialogView = inflater.inflate(R.layout.dialogfragment_trading_menu, container)

                val itemTrad = dialogView?.findViewById<TextView>(R.id.itemTrad)
                itemTrad?.setOnClickListener {
                    mSelectItemClickListener?.itemTrading()
                    dismiss()
                }

                val itemRecharge = dialogView?.findViewById<TextView>(R.id.itemRecharge)
                itemRecharge?.setOnClickListener {
                    mSelectItemClickListener?.itemRecharge()
                    dismiss()
                }

                val itemTradMine = dialogView?.findViewById<TextView>(R.id.itemTradMine)
                itemTradMine?.setOnClickListener {
                    mSelectItemClickListener?.itemTradMine()
                    dismiss()
                }
                val itemSao = dialogView?.findViewById<TextView>(R.id.itemSao)
                itemSao?.setOnClickListener {
                    mSelectItemClickListener?.sao()
                    dismiss()
                }
            }

            ACTION_RECHARGE_QR -> {
                dialogView = inflater.inflate(R.layout.dialogfragment_trading_qr, container)
                val title = dialogView?.findViewById<TextView>(R.id.title)
                title?.text = qrType
                val pic = dialogView?.findViewById<ImageView>(R.id.pic)
                // Android's JSONObject drops a key when it is given null, so with no cached user
                // the payload carries only "type".
                val json = JSONObject()
                json.put("type", qrType)
                json.put("mobile", CacheUtil.getUser()?.mobile)
                json.put("nickname", CacheUtil.getUser()?.nickname)
                var bitmap: Bitmap? = null
                // The payload is encrypted before encoding, and the code is 200 dp square. Without
                // a context the bitmap stays null and the ImageView is cleared.
                context?.let {
                    bitmap = CodeUtils.createQRCode(
                        EncryptAndDecodeUtils.encrypt(json.toString()),
                        it.dp2px(200)
                    )
                }
                pic?.setImageBitmap(bitmap)
            }

            // Title and content come from setGongGaoData. If it was not called before the view is
            // built, both are set to null.
            ACTION_NOTIFY_HINT -> {
                dialogView = inflater.inflate(R.layout.dialogfragment_gonggao, container)
                val title = dialogView?.findViewById<TextView>(R.id.title)
                title?.text = mGongGaoData?.title
                val content = dialogView?.findViewById<TextView>(R.id.content)
                content?.text = mGongGaoData?.info
                val close = dialogView?.findViewById<ImageView>(R.id.close)
                close?.setOnClickListener {
                    // A value of 1 only closes the notice, and 0 closes it and ends the process.
                    // Any other value, or no data, leaves the tap with no effect.
                    if (mGongGaoData?.is_close() == 1) {
                        dismiss()
                    }
                    if (mGongGaoData?.is_close() == 0) {
                        dismiss()
                        System.exit(0)
                    }
                }
            }
            // This type is created with a password already chosen, so it returns only the captcha
            // id and typed code through payCodeCheckClickListener.
            ACTION_PAY_PASSWORD_CODE -> {
                dialogView = inflater.inflate(R.layout.dialogfragment_input_password_code, container)
                val codeInputView = dialogView!!.findViewById<EditText>(R.id.inputCode)
                val codeImg = dialogView!!.findViewById<ImageView>(R.id.img)
                loadCodeID(codeImg)
                codeImg.setOnClickListener {
                    loadCodeID(codeImg)
                }
                dialogView!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
                    dismiss()
                }
                val confirm = dialogView!!.findViewById<TextView>(R.id.confirm)
                var mClickSystemTime = System.currentTimeMillis()
                confirm.setOnClickListener {
                    // The same one-second guard from view creation applies here.
                    if (System.currentTimeMillis()>mClickSystemTime+1000) {
                        if (loadCheckCodeBeanID.isNullOrEmpty() || loadCheckCodeBeanImg.isNullOrEmpty()) {
                            ToastUtils.showToast("请稍后再试")
                            return@setOnClickListener
                        }
                        val codeStr = codeInputView.text.toString().trim()
                        if (codeStr.isEmpty()) {
                            ToastUtils.showToast("验证码不能为空")
                            return@setOnClickListener
                        }
                        if (payCodeCheckClickListener != null) {
                            payCodeCheckClickListener?.check(loadCheckCodeBeanID, codeStr)
                            dismiss()
                        }
                    }

                }
            }
        }
        return dialogView
    }

    /**
     * The companion fields are cleared before the request, so confirm is blocked until a reply
     * fills them. Whichever reply arrives last sets both the fields and the image.
     */
    private fun loadCodeID( codeImg:ImageView) {
        loadCheckCodeBeanID = ""
        loadCheckCodeBeanImg = ""
        val publicPara = CommonJson.getPublicPara("")
        val gsonType = object : TypeToken<ResponModel<CheckCodeBean>>() {}
        // The request body is the shared public parameters with an empty argument. The TypeToken
        // tells the network layer to parse the reply as ResponModel of CheckCodeBean.
        ModelSuperImpl.netWork().gankPost(false,
            ParamsBuilder.build().json(publicPara.toString())
                .context(activity).command(62859).type(gsonType.type),
            SystemConst.CHECK_CODE,
            object : NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {
                    // The callback casts result straight to CheckCodeBean and stores its id before
                    // loading the image into the view passed in.
                    val model = result as CheckCodeBean
                    loadCheckCodeBeanID = model.getId()
                    loadCheckCodeBeanImg = model.getImg()
                    codeImg.loadImage(model.getImg())
                }

                // On error, the id and image stay empty, so confirming asks the user to try again.
                override fun onError(code: Int) {
                }
            })


    }


    /**
     * The ACTION_PAY_PASSWORD flow sets this on the child dialog before showing it.
     */
    var mCheckCodePassword = ""
    fun setCheckCode(pwd:String) {
        mCheckCodePassword = pwd
    }

    fun setPayCodeCheckClickListener(lis: PayCodeCheckClickListener) {
        this.payCodeCheckClickListener = lis
    }

    /**
     * Receives the pay password, the captcha id from loadCodeID and the trimmed code the user
     * typed.
     */
    interface PayClickListener {
        fun pay(password: String, codeId: String, codeStr: String)
    }

    /**
     * Used between the child captcha dialog and its parent password dialog, which adds the
     * password.
     */
    interface  PayCodeCheckClickListener {
        fun check(codeId: String, codeStr: String)
    }
    /**
     * Has one method per trading-menu entry, called just before the menu dismisses itself.
     */
    interface  SelectItemClickListener {
        fun itemTrading()
        fun  itemRecharge()
        fun  itemTradMine()
        fun  sao()
    }

}
