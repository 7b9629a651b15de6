package com.cloud.anybuy.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import anybuy.server.ReplacementServer
import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.v2.ui.splash.SplashActivity
import com.google.gson.Gson
import com.jallalor.arch.common.concurrent.tasks
import com.jallalor.swipelayout.SwipeLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zyyoona7.wheel.WheelView
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Runs the app as a person would: from its launcher activity, against the replacement server, by
 * tapping what the screen shows and typing into its fields. Used by the start and by the tests.
 */
class AppDriver {

    companion object {
        /**
         * The replacement server's address. A test run points the app at it from the start (URL_API,
         * on a port the build reserved); the first test to need it starts it there, and the tests
         * of later sandboxes find it running. Otherwise (the start) a server on a free port.
         */
        val url: String by lazy {
            val wanted = System.getProperty("URL_API")
            if (wanted != null && running(wanted)) wanted
            else ReplacementServer.start(wanted?.let { URL(it).port } ?: 0).baseUrl().also { System.setProperty("URL_API", it) }
        }

        private fun running(url: String): Boolean = try {
            (URL(url + "dev/sms/0").openConnection() as HttpURLConnection).responseCode == 200
        } catch (e: IOException) {
            false
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out Activity>>()

    init {
        url
        // The repository outlives the test's application: each run starts logged out.
        RepositoryHolder.getRepository2().token = ""
        // The applications of earlier tests stay on the default bus and would answer this one's
        // events (a token error): a new bus, with this application on it.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        EventBus.getDefault().register(app)
        // and their debounced and throttled tasks, still pending, would stand in for this one's
        tasks.values.forEach { it.disposable?.dispose() }
        tasks.clear()
    }

    /** The activity on top. */
    val activity: Activity
        get() = controllers.map { it.get() }.last { !it.isFinishing && !it.isDestroyed }

    /**
     * Starts the launcher activity with every permission granted but those denied, which the user
     * refuses when asked, and follows it to its first screen.
     */
    fun launch(vararg denied: String): AppDriver {
        val all = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        shadowOf(app).grantPermissions(*all.filter { it !in denied }.toTypedArray())
        // Robolectric knows no platform permission; a device knows these as dangerous, so they are asked for
        denied.forEach { permission ->
            shadowOf(app.packageManager).addPermissionInfo(PermissionInfo().apply {
                name = permission
                protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
            })
        }
        controllers.add(Robolectric.buildActivity(SplashActivity::class.java).setup())
        if (denied.isNotEmpty()) {
            val requested = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
                    IntArray(requested.requestedPermissions.size) { i ->
                        if (requested.requestedPermissions[i] in denied) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
                    })
        }
        return settle()
    }

    /**
     * Lets the app work for a while: the main looper runs what is due (its clock moves with real time,
     * for the network's answers), and every activity the app starts is started.
     */
    fun settle(millis: Long = 1500): AppDriver {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            follow()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return this
    }

    /** Settles until the screen shows text; fails after the timeout. */
    fun waitFor(text: String, millis: Long = 10000): AppDriver {
        val end = System.currentTimeMillis() + millis
        while (!screen().contains(text)) {
            if (System.currentTimeMillis() > end) throw AssertionError("\"$text\" never showed; the screen:\n${screen()}")
            settle(100)
        }
        return this
    }

    /** Each activity started for a result, with the one that asked for it and how. */
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component == null) continue   // the system's permission dialog, answered by launch
            val caller = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }
            val request = shadowOf(app).peekNextStartedActivityForResult()?.takeIf { it.intent.filterEquals(intent) }
            request?.let { shadowOf(app).nextStartedActivityForResult }
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(cls, intent).setup()
            controllers.add(controller)
            if (request != null && caller != null) callers[controller.get()] = caller to request.intent
        }
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { finished ->
            // a finished activity's result goes back to the one that asked for it
            callers.remove(finished.get())?.let { (caller, request) ->
                shadowOf(caller).receiveResult(request, shadowOf(finished.get()).resultCode, shadowOf(finished.get()).resultIntent)
            }
            finished.pause().stop().destroy()
        }
    }

    /** The app's windows, lowest first: activities, then dialogs over them. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun idName(view: View): String? =
            if (view.id > 0) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null } else null

    /** What the screen shows: the text of every visible view (by its id), and the last toast. */
    fun screen(): String = buildString {
        for (window in windows()) {
            appendLine("--- ${window.context.javaClass.simpleName}")
            for (view in views(window).filter { it.isShown }) {
                // a touched time wheel hides its field and draws its value
                if (view is NumberPicker && views(view).none { it is EditText && it.isShown }) appendLine(view.value)
                val tv = view as? TextView ?: continue
                val id = idName(view)
                val text = tv.text?.toString().orEmpty()
                if (text.isEmpty() && id == null) continue
                append(if (id != null) "[$id] " else "")
                append(if (text.isEmpty() && tv is EditText) "(${tv.hint ?: ""})" else text)
                if (view is CompoundButton) append(if (view.isChecked) " ☑" else " ☐")
                appendLine()
            }
        }
        ShadowToast.getTextOfLatestToast()?.let { appendLine("toast: $it") }
    }

    /**
     * The visible view with that id name, or showing exactly that text, topmost window first;
     * `label#n` is the n-th of several (in the order the screen prints them), such as a list row's; one
     * that takes no taps counts as the views inside it that do, such as the tabs of a tab bar.
     */
    fun find(label: String): View {
        Regex("(.+)#(\\d+)").matchEntire(label)?.destructured?.let { (name, n) ->
            val top = windows().lastOrNull { window -> views(window).any { it.isShown && it.named(name) } }
            val named = top?.let { views(it).filter { v -> v.isShown && v.named(name) } }.orEmpty().flatMap { it.tappables() }
            return named.elementAtOrNull(n.toInt() - 1)
                    ?: throw AssertionError("no $n-th \"$name\" shows; the screen:\n${screen()}")
        }
        for (window in windows().reversed()) {
            val shown = views(window).filter { it.isShown }.toList()
            shown.firstOrNull { idName(it) == label }?.let { return it }
            shown.lastOrNull { it is TextView && it.text?.toString()?.trim() == label }?.let { return it }
        }
        throw AssertionError("nothing shows \"$label\"; the screen:\n${screen()}")
    }

    private fun View.named(name: String) = idName(this) == name || (this as? TextView)?.text?.toString()?.trim() == name

    /** A list or panel that takes no taps stands for the views inside it that do (its tabs, its add tile); any other view for itself. */
    private fun View.tappables(): List<View> = (this as? ViewGroup)?.takeIf { !it.isClickable }
            ?.let { group -> views(group).filter { it.isShown && it.isClickable }.toList() }?.takeIf { it.isNotEmpty() } ?: listOf(this)

    fun shows(label: String): Boolean = try {
        find(label)
        true
    } catch (e: AssertionError) {
        false
    }

    /**
     * Taps the view, or the nearest one holding it that takes taps, such as a list row (a list or
     * panel that takes none passes the tap to the first view inside it that does, such as its add
     * tile); a link inside a text is tapped by its own text.
     */
    fun tap(label: String): AppDriver {
        link(label)?.let { (span, view) -> span.onClick(view) } ?: tap(find(label).tappables().first())
        return settle()
    }

    /** Taps the view, or the nearest one holding it that takes taps (an adapter view's row by its item click). */
    private fun tap(target: View) {
        var view: View? = target
        while (view != null && !view.isClickable && view.parent !is AdapterView<*>) view = view.parent as? View
        val list = view?.parent as? AdapterView<*>
        if (view != null && list != null && !view.isClickable) {
            list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)))
        } else {
            (view ?: target).performClick()
        }
    }

    private fun link(label: String): Pair<ClickableSpan, View>? {
        for (view in windows().reversed().flatMap { views(it).toList() }.filter { it.isShown && it is TextView }) {
            val text = (view as TextView).text as? Spanned ?: continue
            text.getSpans(0, text.length, ClickableSpan::class.java)
                    .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() == label }
                    ?.let { return it to view }
        }
        return null
    }

    /**
     * Turns the open wheel picker by tapping it that many rows below (or above, if negative) its middle;
     * a time picker's hour wheel (its fourth) by tapping the row below (above) the middle that many times.
     */
    fun wheel(rows: Int): AppDriver {
        val shown = windows().reversed().flatMap { views(it).toList() }.filter { it.isShown }
        val wheel = shown.firstOrNull { it is WheelView<*> }
        if (wheel != null) touch(wheel, wheel.height / 2f + rows * wheel.height / 5f)
        else shown.filterIsInstance<NumberPicker>()[3].let { hours ->
            // a device draws the picker's frames, which turn it (computeScroll); Robolectric draws none
            val row = hours.parent as View
            val frame = Canvas(Bitmap.createBitmap(row.width, hours.height, Bitmap.Config.ARGB_8888))
            repeat(Math.abs(rows)) {
                touch(hours, hours.height * (if (rows > 0) 5 else 1) / 6f)
                repeat(25) { settle(20); row.draw(frame) }
            }
        }
        return settle(500)
    }

    private fun touch(view: View, y: Float): AppDriver {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        return this
    }

    /**
     * Scrolls the innermost list or page of the topmost window that can go further, by most of its height (down, or up);
     * a text (such as a tab's) is no list, and a pager's page out of sight is passed over.
     */
    fun scroll(up: Boolean = false): AppDriver {
        val direction = if (up) -1 else 1
        val view = windows().reversed().asSequence().mapNotNull { window ->
            views(window).lastOrNull { it is ViewGroup && it.isShown && it.getGlobalVisibleRect(Rect()) && it.canScrollVertically(direction) }
        }
                .firstOrNull() ?: throw AssertionError("nothing shown scrolls further; the screen:\n${screen()}")
        val by = direction * view.height * 4 / 5
        if (view is AbsListView) view.scrollListBy(by) else view.scrollBy(0, by)
        return settle()
    }

    /** Swipes the list row showing that text to the left, opening what lies under it (its delete button). */
    fun swipe(label: String): AppDriver {
        var row: View? = find(label)
        while (row != null && row !is SwipeLayout) row = row.parent as? View
        val layout = row ?: throw AssertionError("\"$label\" is in no row that swipes; the screen:\n${screen()}")
        val now = SystemClock.uptimeMillis()
        val width = layout.width.toFloat()
        for ((i, x) in listOf(width - 10, width - 40, 40f, 10f).withIndex()) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 3) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20L, action, x, 20f, 0))
        }
        return settle(500)
    }

    fun type(id: String, text: String): AppDriver {
        (find(id) as EditText).setText(text)
        return this
    }

    /** Presses back: the topmost window takes it, as on a device (a dialog or picker closes), else the activity. */
    fun back(): AppDriver {
        val top = windows().lastOrNull() ?: activity.window.decorView
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        return settle()
    }

    /** Pulls the visible list down to refresh it. */
    fun refresh(): AppDriver {
        (windows().flatMap { views(it).toList() }.filterIsInstance<SmartRefreshLayout>().lastOrNull { it.isShown }
                ?: throw AssertionError("no list shows that refreshes; the screen:\n${screen()}")).autoRefresh()
        return settle()
    }

    /**
     * Picks these pictures from the album through the picker dialog that the view (or its id) opens.
     * The album (a device) answers at once; its answer goes back to the screen that asked (see follow).
     */
    fun pick(opener: String, vararg files: File): AppDriver = pick(find(opener), *files)

    fun pick(opener: View, vararg files: File): AppDriver {
        ImageGridActivity.ALBUM.clear()
        files.forEach { album(it.path) }
        tap(opener)
        waitFor("相册")
        (find("dialog_list") as ListView).performItemClick(find("相册"), 1, 1)
        return settle(400)
    }

    /** Puts a picture file in the album that the image picker's gallery stand-in hands back. */
    fun album(path: String): AppDriver {
        ImageGridActivity.ALBUM.add(ImageItem().also { it.path = path })
        return this
    }

    /** The last SMS code the server sent to that phone. */
    fun sms(phone: String): String = JsonParser().parse(admin("/dev/sms/$phone")).asJsonObject.get("data")
            ?.takeIf { it.isJsonPrimitive }?.asString ?: throw AssertionError("no SMS was sent to $phone")

    /** Calls an app path of the server directly (to set up what a test does not go through), giving its answer. */
    fun api(path: String, body: Map<String, Any?> = emptyMap(), token: String? = null): JsonObject {
        val connection = URL(url + path.trimStart('/')).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("token", it) }
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return JsonParser().parse(connection.inputStream.bufferedReader().readText()).asJsonObject.also { connection.disconnect() }
    }

    /** A registered user, made on the server unless that phone has one already; gives the phone's token. */
    fun user(phone: String, password: String = "secret1"): String {
        api("/sms/verifyCode/$phone", mapOf("phone" to phone))
        api("/user/register", mapOf("phone" to phone, "password" to password, "verifyCode" to sms(phone), "invitationCode" to ""))
        return api("/user/loginByPasswd", mapOf("phone" to phone, "password" to password))
                .getAsJsonObject("data").get("token").asString
    }

    /** Launches the app and logs in through the login screen as that user (registered first if new). */
    fun loginAs(phone: String, password: String = "secret1"): AppDriver {
        user(phone, password)
        launch().type("etUser", phone).type("etPwd", password).tap("btLogin")
        return waitFor("tvMy")
    }

    /** What a back office or a payment provider does: a plain path of the server, such as /admin/pay/{tradeNumber}. */
    fun admin(path: String): String {
        val connection = URL(url + path.trimStart('/')).openConnection() as HttpURLConnection
        return connection.inputStream.bufferedReader().readText().also { connection.disconnect() }
    }

    /** Ends the run: its activities are destroyed and the application stops listening to events, as a finished process would. */
    fun close() {
        ImageGridActivity.ALBUM.clear()
        controllers.filter { !it.get().isDestroyed }.reversed().forEach { it.pause().stop().destroy() }
        EventBus.getDefault().unregister(app)
    }
}
