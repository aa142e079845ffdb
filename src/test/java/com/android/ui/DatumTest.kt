/*
 * Robolectric tests of the personal data page with native graphics, so that real JPEGs can be
 * made, cropped and decoded. Each test registers a fresh user and fills in profile fields through
 * the API before the page opens. It then drives the date picker, the avatar dialog and the gallery
 * or camera answer, and checks the compressed avatar file the page's DatumFragment will send.
 * Commits are judged by the success toast and by the values stored in user_prefs.
 */
package com.android.ui

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.android.app.Preference
import com.android.dev.Accounts
import com.android.dev.Host
import com.android.dev.Photos
import com.android.task.ApiFactory
import com.android.ui.fragment.DatumFragment
import com.sd2w.beilin.app.R
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DatumTest {
    /** A fresh user logged in, on the personal data page opened from the profile menu. */
    private fun openDatum(saved: Map<String, String> = emptyMap()): TemplateActivity {
        Host.startServer()
        val mobile = Accounts.register()
        val api = ApiFactory.getApiService(null)
        // Logs in through the API only to learn the new user's userPid, which updateProfile needs.
        val userPid = api.login(mobile, Accounts.PASSWORD, "", "", "").toBlocking().first().data.userInfo.userPid
        // Each field becomes a plain request part. Because the userPid pair is added last, it
        // replaces any userPid in saved.
        val parts = HashMap((saved + ("userPid" to userPid)).mapValues { RequestBody.create(null, it.value) })
        assertEquals("000000", api.updateProfile(parts).toBlocking().first().resultCode)
        return openFromProfile(mobile, R.id.ic_wode_lres)
    }

    private fun pickDate(page: TemplateActivity, year: Int, month: Int, day: Int) {
        page.findViewById<View>(R.id.idl_datum_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based here, so (1990, 4, 12) is shown as "1990-05-12".
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the picker's callback, posted to the main looper, before the test reads the
        // birthday text.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun avatarDialogItem(page: TemplateActivity, item: Int) {
        page.findViewById<View>(R.id.idl_datum_avatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
    }

    /** The bytes of the cropped and compressed avatar the page will send. */
    private fun avatarFile(page: TemplateActivity) =
            File((page.supportFragmentManager.findFragmentById(R.id.id_template_holder) as DatumFragment).compressPath!!).readBytes()

    @Test
    fun personalDataIsFilledChangedAndSent() {
        val page = openDatum()
        // The user has no name yet, so the name field is expected to show the mobile saved in
        // preferences.
        val mobile by Preference(page, "mobile", "")
        assertEquals(mobile, page.findViewById<EditText>(R.id.id_datum_name).text.toString())
        assertTrue(page.findViewById<RadioButton>(R.id.id_datum_male).isChecked)

        pickDate(page, 1990, 4, 12)
        assertEquals("1990-05-12", page.findViewById<TextView>(R.id.id_datum_birthday).text.toString())
        avatarDialogItem(page, R.id.dialog_item_gallery)
        Photos.answer(page, Photos.make("datum.jpg", 1200, 900))
        Host.waitUntil { page.findViewById<ImageView>(R.id.id_datum_avatar).drawable != null }
        val avatar = avatarFile(page)
        // The crop is square on the shorter side and capped at 800: a 1200x900 photo gives
        // 800x800, and the 600x900 shot below gives 600x600.
        assertEquals(listOf(800, 800), BitmapFactory.decodeByteArray(avatar, 0, avatar.size).let { listOf(it.width, it.height) })
        // The compressed avatar must fit in 100 KiB.
        assertTrue(avatar.size <= 100 * 1024)

        page.findViewById<EditText>(R.id.id_datum_name).setText("李四")
        page.findViewById<RadioButton>(R.id.id_datum_female).isChecked = true
        page.findViewById<EditText>(R.id.id_datum_place).setText("碑林区")
        page.findViewById<EditText>(R.id.id_datum_signing).setText("你好")
        page.findViewById<View>(R.id.id_datum_commit).performClick()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        val stored = page.getSharedPreferences("user_prefs", 0)
        // Choosing female is stored as userSex 1.
        assertEquals(listOf("李四", 1, "碑林区", "1990-05-12", "你好"), listOf(stored.getString("userName", ""), stored.getInt("userSex", 0),
                stored.getString("userResident", ""), stored.getString("dateOfBirth", ""), stored.getString("signature", "")))
        val headImg = stored.getString("headImg", "")!!
        // The avatar is uploaded, and the stored headImg is the server's image URL.
        assertTrue(headImg.startsWith(Host.server!!.baseUrl() + "img/head"))
        // The page finishes one second after a successful save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(page.isFinishing)
    }

    @Test
    fun birthdayRefusesAFutureDayAndAvatarComesFromTheCameraAndGoesToTheGallery() {
        // Seeds the profile so the page opens already filled; the saved signature is sent as
        // userSignature and read back from the signing field.
        val page = openDatum(mapOf("userSex" to "1", "userResident" to "雁塔区", "dateOfBirth" to "1985-01-02", "userSignature" to "早"))
        assertTrue(page.findViewById<RadioButton>(R.id.id_datum_female).isChecked)
        val birthday = page.findViewById<TextView>(R.id.id_datum_birthday)
        assertEquals(listOf("雁塔区", "1985-01-02", "早"), listOf(R.id.id_datum_place, R.id.id_datum_birthday, R.id.id_datum_signing)
                .map { page.findViewById<TextView>(it).text.toString() })
        val today = Calendar.getInstance()
        // Today is accepted and shown formatted as yyyy-MM-dd.
        pickDate(page, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(today.time), birthday.text.toString())
        today.add(Calendar.DAY_OF_MONTH, 1)
        // Tomorrow is refused with a toast, and the field keeps the day set before.
        pickDate(page, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        assertEquals("不能选择未来的时间", ShadowToast.getTextOfLatestToast())
        // Steps the calendar back to today to build the expected, unchanged text.
        today.add(Calendar.DAY_OF_MONTH, -1)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(today.time), birthday.text.toString())

        // With the camera denied, choosing the camera item asks for the permission before it
        // shoots.
        shadowOf(page.application).denyPermissions(Manifest.permission.CAMERA)
        avatarDialogItem(page, R.id.dialog_item_camera)
        val asked = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        Host.allow(Manifest.permission.CAMERA)
        // Robolectric does not answer permission requests, so the grant is delivered to the page
        // by hand.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        Photos.answer(page, Photos.make("shot.jpg", 600, 900))
        val avatar = avatarFile(page)
        assertEquals(listOf(600, 600), BitmapFactory.decodeByteArray(avatar, 0, avatar.size).let { listOf(it.width, it.height) })
        page.findViewById<View>(R.id.id_datum_commit).performClick()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }

        // The save item writes the avatar to a file and names its path in the toast; the file must
        // not be empty.
        avatarDialogItem(page, R.id.dialog_item_save)
        Host.waitUntil { ShadowToast.getTextOfLatestToast().startsWith("图像已保存至 ") }
        assertTrue(File(ShadowToast.getTextOfLatestToast().removePrefix("图像已保存至 ")).length() > 0)
    }
}
