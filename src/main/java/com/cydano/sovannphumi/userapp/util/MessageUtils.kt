package com.cydano.sovannphumi.userapp.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cydano.sovannphumi.userapp.R
import com.cydano.sovannphumi.userapp.application.SovannphumiTaxiApplication
import com.cydano.sovannphumi.userapp.session.ProfileSession
import com.cydano.sovannphumi.userapp.ui.activity.HomeScreenActivity
import com.tapadoo.alerter.Alerter
import kotlin.system.exitProcess

/**
 * Private constructor: the single shared object is reached only through instance.
 */
class MessageUtils private constructor() {

    /**
     * Only an item click in the language dialog writes this. Pressing OK without tapping an item
     * passes whatever value is left from an earlier choice, which starts out as "".
     */
    var languageType: String = ""

    companion object {
        val instance = MessageUtils()
    }

    /**
     * Show a long toast
     *
     * @param context Context
     * @param message String
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Show an alert dialog
     * this function is dialog display own button text
     * @param context Context
     * @param title String to display title or null to avoid title
     * @param message String
     * @param positionButton String display to text in button positive of Dialog
     * @param negativeButton String to display text in button negative
     */
    fun showDialogMessage(
        context: Context, title: String?, message: String,
        positionButton: String, negativeButton: String?
    ) {
        // Declared before the builder so the button lambdas can capture it. It is assigned right
        // after create(), before any click can happen.
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(context)
        title?.let { customTitleDialog(context, builder, it) }
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positionButton) { _, _ -> alertDialog?.dismiss() }
        negativeButton?.let { s ->
            builder.setNegativeButton(s) { _, _ ->
                alertDialog?.dismiss()
            }
        }
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Show an alert dialog
     *
     * @param context Context
     * @param title String? to display title or null to avoid title
     * @param message String
     * @param positionButton String
     * @param negativeButton String?
     * @param okClick ()->Unit
     * @return AlertDialog
     */
    fun showDialogMessage(
        context: Context, title: String?, message: String,
        positionButton: String, negativeButton: String?, okClick: () -> Unit
    ): AlertDialog? {
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(context)
        title?.let { customTitleDialog(context, builder, it) }
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positionButton) { _, _ ->
                okClick.invoke()
                // okClick runs before the dismiss, while the dialog is still showing.
                alertDialog?.dismiss()
            }
        negativeButton?.let { s ->
            builder.setNegativeButton(s) { _, _ ->
                alertDialog?.dismiss()
            }
        }
        alertDialog = builder.create()
        alertDialog?.show()
        return alertDialog
    }

    /**
     * Show an alert dialog without title
     * @param context Context
     * @param message String
     * @param positionButton String display to text in button positive of Dialog
     * @param negativeButton String to display text in button negative
     * @param okClick (Boolean)->Unit
     * @return AlertDialog
     */
    fun showDialogMessage(
        context: Context, message: String,
        positionButton: String, negativeButton: String?, okClick: (Boolean) -> Unit
    ): AlertDialog? {
        // Positive reports true and negative reports false. Because the dialog is not cancelable,
        // the callback fires once per button press. With no negative text, only true can arrive.
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positionButton) { _, _ ->
                okClick.invoke(true)
                alertDialog?.dismiss()
            }
        negativeButton?.let { s ->
            builder.setNegativeButton(s) { _, _ ->
                okClick.invoke(false)
                alertDialog?.dismiss()
            }
        }
        alertDialog = builder.create()
        alertDialog?.show()
        return alertDialog
    }


    /**
     * Show dialog for language display
     *
     */
    fun showDialogChangeLanguage(context: Context) {
        val languageArray = arrayOf(
            context.getString(R.string.khmer_language),
            context.getString(R.string.english_language)
        )
        var alertDialog: AlertDialog? = null
        // OK without a tap keeps the current language.
        languageType = ProfileSession(context).languageApp.orEmpty()
        val builder = AlertDialog.Builder(context)
        instance.customTitleDialog(context, builder, context.getString(R.string.title_change_language))
        // This dialog is cancelable, so closing it by back or an outside tap skips setNewLocale
        // and keeps the current language.
        builder.setCancelable(true)
            .setSingleChoiceItems(
                languageArray,
                LocaleManager(context).getPositionLanguage()
            ) { _, which ->
                when (which) {
                    // These indexes follow the order of languageArray: 0 is Khmer, 1 is English.
                    0 -> languageType = LocaleManager.LANGUAGE_KHMER
                    1 -> languageType = LocaleManager.LANGUAGE_ENGLISH

                }
            }
            .setPositiveButton(context.getString(R.string.button_ok)) { _, _ ->
                SovannphumiTaxiApplication.localeManager.setNewLocale(context, languageType)
                // Restart the app so the new locale is applied everywhere
                Handler().postDelayed({
                    // This runs on the Looper of the thread that clicked OK, 200 ms later. The
                    // home screen is started and then the process is killed with status 0.
                    alertDialog?.dismiss()
                    HomeScreenActivity.start(context)
                    exitProcess(0)
                }, 200)
            }
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Show dialog for pop-up custom Reason Dialog
     *
     */
    fun showPopUpCustomReason(context: Context, okClick: (String) -> Unit) {
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(R.layout.custom_dialog_submit_rating, null)
        val editComment = dialogView.findViewById<AppCompatEditText>(R.id.edit_comments)
        // This view acts as the submit button even though its id says cancel.
        val buttonSubmit = dialogView.findViewById<AppCompatTextView>(R.id.button_cancel)
        val imageClose = dialogView.findViewById<AppCompatImageView>(R.id.image_close)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.show()

        // Submit hands over the text as typed, possibly empty, and leaves the dialog open. Only
        // the close icon, back or an outside tap dismisses it.
        buttonSubmit.setOnClickListener {
            okClick.invoke(editComment.text.toString())
        }

        imageClose.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * Api to create custom dialog title
     *
     * @param context Context used to inflate the title layout
     * @param dialog AlertDialog.Builder dialog that you are going to use the title
     * @param strTitle String its mean title of dialog
     */
    fun customTitleDialog(context: Context, dialog: AlertDialog.Builder, strTitle: String) {
        // setCustomTitle replaces the builder's standard title with the inflated header.
        dialog.apply {
            val inflater =
                LayoutInflater.from(context)
            val header = inflater.inflate(R.layout.customize_dialog_title, null)
            val textTitle = header.findViewById(R.id.text_title) as TextView
            setCustomTitle(header)
            textTitle.text = strTitle
        }
    }

    /**
     * Show dialog with Alerter library
     *
     * @param activity Activity to display Alerter
     * @param message String to display
     */
    fun showSnackbar(activity: Activity, message: String) {
        // Dismissal on tap is off, outside touch is disabled and the duration is infinite, so a
        // tap or a timeout never removes this alert.
        Alerter.create(activity)
            .setText(message)
            .setDismissable(false)
            .disableOutsideTouch()
            .enableIconPulse(false)
            .enableVibration(true)
            .enableInfiniteDuration(true)
            .setBackgroundColorRes(R.color.colorBlack)
            .show()
    }
}
