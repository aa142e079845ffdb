/*
 * Drives the shop-sign results list under Robolectric. Applications are created and reviewed
 * through the Plaque helpers, and the list is opened from the profile menu. Each row's state text,
 * colour and cause link are then checked against the stored audit state. The first test follows
 * one refused record through the details page, the cause dialog and both update forms. It compares
 * the server record before and after to show which images were replaced and that the state returns
 * to "0". Its offline blocks reopen the same intents with the connection down, so the pages show
 * their failure toast and must ignore taps.
 */
package com.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.android.bean.SignBoardBean
import com.android.dev.Host
import com.android.dev.CONNECT_FAILED
import com.android.dev.offline
import com.android.ui.Approval.ManagerApprovalActivity
import com.android.ui.Approval.OneApprovalActivity
import com.android.ui.Approval.TwoApprovalActivity
import com.android.ui.Plaque.chooseType
import com.android.ui.Plaque.pick
import com.android.ui.Plaque.tap
import com.android.ui.Plaque.toast
import com.sd2w.beilin.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 14: my shop-sign results (page 6), details, and resubmitting a refused application. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlaqueResultTest {
    /** The results page, opened from the profile menu of the logged-in user. */
    private fun results(): ActivityController<TemplateActivity> {
        // The profile starts as the current user, and tapping the verify entry only records an
        // intent. That intent is built and set up here, so the returned controller can later be
        // paused and resumed to make the list reload.
        val profile = Host.start(Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java))
        tap(profile, R.id.ic_wode_lverify)
        return Robolectric.buildActivity(TemplateActivity::class.java, shadowOf(profile).nextStartedActivity).setup()
    }

    private fun rows(page: Activity): ListView = page.findViewById<ListView>(R.id.id_board_list)

    @Test
    fun aRefusedApplicationShowsItsCauseAndIsResubmittedInUpdateMode() {
        // One application gets a single review result "1" with a cause. The list then shows it as
        // state "3", matching the table in the second test.
        val user = Plaque.userPid(Plaque.home())
        val pid = Plaque.apply(user, "青石茶社")
        Plaque.review(pid, "1", reason = "字体过大")
        // Snapshot taken before the update; the final checks compare it with later reads to tell
        // replaced images from kept ones.
        val before = Plaque.info(user, pid)
        val controller = results()
        val page = controller.get()
        val list = rows(page)
        // The list loads asynchronously, so reading the adapter before the count reaches 1 would
        // find no row.
        Host.waitUntil { list.count == 1 }
        // The row is built straight from the adapter rather than taken from the laid-out children.
        // The cause link clicked later belongs to this detached view.
        val row = list.adapter.getView(0, null, list)
        assertEquals("初审未通过", row.findViewById<TextView>(R.id.item_plaque_state).text.toString())
        list.performItemClick(row, 0, 0)
        // Clicking a refused row opens ManagerApprovalActivity, whose fields fill only after its
        // record loads, hence the wait on et_name.
        val details = Host.next(page) as ManagerApprovalActivity
        Host.waitUntil { details.findViewById<EditText>(R.id.et_name).text.toString() == "青石茶社" }
        assertEquals("200*60*8", details.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.id_state).visibility)
        // For this refused record the state block is visible and layout_ stays hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.layout_).visibility)
        // The same intent is reopened with the connection down, so the load fails with
        // CONNECT_FAILED. The preview and both buttons are then tapped and must not finish the
        // page.
        offline { // taps on pages whose record did not load do nothing
            val empty = Host.start(details.intent)
            Host.waitUntil { toast() == CONNECT_FAILED }
            for (id in listOf(R.id.preview_photo_1, R.id.id_cancel, R.id.id_affirm)) tap(empty, id)
            assertFalse(empty.isFinishing)
        }

        // The cause link shows a dialog with the stored reason. Its confirm button starts
        // OneApprovalActivity, which is awaited before Host.next takes it.
        row.findViewById<View>(R.id.item_cause).performClick()
        val hint = ShadowDialog.getLatestDialog()
        assertEquals("字体过大", hint.findViewById<TextView>(R.id.id_cause).text.toString())
        hint.findViewById<View>(R.id.id_affirm).performClick()
        Host.waitUntil { shadowOf(page).peekNextStartedActivity() != null }
        val one = Host.next(page) as OneApprovalActivity
        offline { // the update form previews its stored photos only once they loaded
            // The toast count before starting tells the wait when the failed load has reported.
            // Only then is the preview tap checked to fall back to the upload prompt.
            val shown = ShadowToast.shownToastCount()
            val form = Host.start(one.intent)
            Host.waitUntil { ShadowToast.shownToastCount() > shown }
            tap(form, R.id.preview_photo_1)
            assertEquals("请上传单位（机构）设立许可证（工商营业执照等）", toast())
        }
        // Back online, the update form is prefilled from the stored record, including its type and
        // a located address.
        Host.waitUntil { one.findViewById<EditText>(R.id.et_name).text.toString() == "青石茶社" }
        assertEquals("零售类", one.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("已定位", one.findViewById<TextView>(R.id.tv_location_address).text.toString())
        // Switching to the other type adds a required permit, so the next step is refused with a
        // prompt. Switching back and replacing only the first photo lets it pass.
        chooseType(one, "餐饮类")
        tap(one, R.id.id_next)
        assertEquals("请上传卫生许可证", toast())
        chooseType(one, "零售类")
        pick(one, R.id.up_photo_1)
        tap(one, R.id.id_next)
        Host.waitUntil { one.isFinishing }
        // Only yyzzImg differs from the snapshot, because the picked photo replaced only that
        // image. wtsImg and zlhtImg are kept, and auditState is back to "0".
        val after = Plaque.info(user, pid)
        assertNotEquals(before.yyzzImg, after.yyzzImg)
        assertEquals(before.wtsImg, after.wtsImg)
        assertEquals(before.zlhtImg, after.zlhtImg)
        assertEquals("0", after.auditState)

        // The second form carries over size and texture from the record. Replacing photo 8 leaves
        // sjJImg as it was and fills rightXgtImg.
        val two = Host.next(one) as TwoApprovalActivity
        assertEquals("200*60*8", two.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals("不锈钢", two.findViewById<EditText>(R.id.et_texture).text.toString())
        pick(two, R.id.up_photo_8)
        tap(two, R.id.tv_commit)
        Host.waitUntil { two.isFinishing }
        val last = Plaque.info(user, pid)
        assertEquals(before.sjJImg, last.sjJImg)
        assertTrue(last.rightXgtImg.isNotEmpty())
        // Pausing and resuming the list page makes it reload, so row 0 now shows the label of
        // state "0".
        controller.pause().resume()
        Host.waitUntil { rows(page).adapter.getView(0, null, list).findViewById<TextView>(R.id.item_plaque_state).text == "初审待审核" }
    }

    @Test
    fun eachStateHasItsLabelColourAndCauseLink() {
        val user = Plaque.userPid(Plaque.home())
        // Review lists and the states they must produce: none gives 0, one "0" gives 1, two give
        // 2, "1" gives 3, and "0" then "1" gives 4.
        val reviews = listOf(arrayOf(), arrayOf("0"), arrayOf("0", "0"), arrayOf("1"), arrayOf("0", "1"))
        for (states in reviews) Plaque.review(Plaque.apply(user), *states)
        val list = rows(results().get())
        Host.waitUntil { list.count == 5 }
        // Each state maps to its label, its text colour and whether the cause link shows. Only the
        // refused states 3 and 4 show the link.
        val expected = mapOf("0" to Triple("初审待审核", Color.rgb(51, 193, 28), false), "1" to Triple("复审待审核", Color.rgb(51, 193, 28), false),
                "2" to Triple("审核通过", Color.rgb(240, 152, 49), false), "3" to Triple("初审未通过", Color.rgb(240, 49, 49), true),
                "4" to Triple("复审未通过", Color.rgb(240, 49, 49), true))
        // After the first row, each getView call gets the previous row back. A stale colour or
        // cause visibility from reuse would therefore fail the check.
        var recycled: View? = null
        // Row order is not assumed: the states are read from the beans, and their set must equal
        // the five keys.
        val states = (0 until 5).map { (list.adapter.getItem(it) as SignBoardBean.Plaque).auditState }
        assertEquals(expected.keys, states.toSet())
        for (i in 0 until 5) {
            val row = list.adapter.getView(i, recycled, list).also { recycled = it }
            val state = row.findViewById<TextView>(R.id.item_plaque_state)
            val (label, colour, cause) = expected.getValue(states[i])
            assertEquals(label, state.text.toString())
            assertEquals(colour, state.currentTextColor)
            assertEquals(cause, row.findViewById<View>(R.id.item_cause).visibility == View.VISIBLE)
        }
    }
}
