/*
 * Drives the note features through MainActivity's notes tab and the screens it opens, checking the
 * UI, DataMgr's caches, the local database and server(). mMain keeps the main screen's controller,
 * so a test can pause it while another screen covers it and bring it back with back(). opened()
 * builds whatever the application last started, so each tap that starts a screen must be followed
 * by one opened call. A NoteId above 100000 comes from the server, so waiting for it marks the end
 * of an upload.
 */
package com.priletor.remind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.priletor.remind.AppConfig;
import com.priletor.remind.AppTestBase;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;
import com.priletor.remind.struct.NoteStruct;
import com.priletor.remind.struct.NoteTypeStruct;
import com.priletor.remind.ui.notesubs.NoteSubFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/** J18-J23, J25, J26: the notes tab, its notes, notebooks, search, export and share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteJobsTest extends AppTestBase {

    /**
     * Set by main(). back() and j23 drive its lifecycle, so main() must be called before either of
     * them.
     */
    private ActivityController<MainActivity> mMain;

    /** FileProvider keeps its roots in a static map, while each test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reaches FileProvider's private static sCache by reflection. Clearing it before each test
        // makes the provider resolve its paths against the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private MainActivity main() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mMain.get();
    }

    /** The user comes back to the main screen from the screen on top of it. */
    private void back() {
        // Runs the lifecycle the system would on return: pause, stop, restart, start, resume. The
        // idle that follows lets the reloads done on resume finish.
        mMain.pause().stop().restart().start().resume();
        idle();
    }

    /** The screen the last tap started, run as the user sees it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T opened(Class<T> cls) {
        // The start is read from the application's shadow, so it is found whether an activity or a
        // fragment made it. getNextStartedActivity also removes it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches the loaded NoteSubFragments under mNoteFragment for the one with the given notebook
     * type. Notebook 1 is the first tab, 综合.
     */
    private NoteSubFragment tab(MainActivity main, int noteType) {
        for (Object f : main.mNoteFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof NoteSubFragment && ((NoteSubFragment) f).mNoteType == noteType) return (NoteSubFragment) f;
        }
        throw new AssertionError("no tab " + noteType);
    }

    private ListView list(MainActivity main) {
        return tab(main, 1).getView().findViewById(R.id.lv);
    }

    private List<JSONObject> serverNotes() {
        return server().items(DataMgr.get().User.UserId, "note");
    }

    /** Writes a note in 综合 from the notes tab and waits until the server holds it. */
    private NoteStruct writeNote(MainActivity main, String text) {
        // After submit, the new note heads notebook 1's cache. Its NoteId rises above 100000 once
        // the server has stored it, and back() then returns to the refreshed main screen.
        main.findViewById(R.id.new_note).performClick();
        ActivityNewNote n = opened(ActivityNewNote.class);
        ((EditText) n.findViewById(R.id.input_text)).setText(text);
        n.findViewById(R.id.btn_submit).performClick();
        assertEquals("添加笔记成功", lastToast());
        NoteStruct note = DataMgr.get().getNoteCacheData(1).NoteList.get(0);
        waitFor(() -> note.NoteId > 100000);
        back();
        return note;
    }

    private Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A small solid-colour bitmap, enough to be saved and decoded as a real picture.
     */
    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Counts the image parts of a note's JSON content. Each image path must decode to a bitmap,
     * and the path is used as the failure message.
     */
    private static int images(NoteStruct note) {
        int count = 0;
        for (NoteStruct.NoteSubStruct sub : NoteStruct.jsonToSublist(note.Content)) {
            if (sub.type.equals(NoteStruct.TYPE_IMG)) {
                assertNotNull(sub.val, BitmapFactory.decodeFile(sub.val));
                count++;
            }
        }
        return count;
    }

    @Test
    public void j18NotebookTabsNewestFirstMoreOnScroll() {
        loginNewUser();
        long now = System.currentTimeMillis() / 1000;
        // 35 notes are saved locally with server-range ids from 100001, one hour apart. Note i=0
        // is 35 hours old and i=34 is one hour old, so 第34篇 is the newest.
        for (int i = 0; i < 35; i++) {
            NoteStruct n = new NoteStruct();
            n.NoteId = 100001 + i;
            n.UserId = DataMgr.get().User.UserId;
            n.NoteType = 1;
            n.TimeCreate = now - 3600 * (35 - i);
            n.Content = NoteStruct.displayToJson("第" + i + "篇");
            DataMgr.get().DBHelper.saveLocalNote(n);
        }
        MainActivity main = main();
        TabLayout tabs = main.findViewById(R.id.tl);
        assertEquals(3, tabs.getTabCount());
        assertEquals("综合", tabs.getTabAt(0).getText().toString());
        assertEquals("学习", tabs.getTabAt(2).getText().toString());
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
                ((TextView) main.findViewById(R.id.tv_year)).getText().toString());
        assertFalse(((TextView) main.findViewById(R.id.tv_lunar)).getText().toString().isEmpty());

        ListView lv = list(main);
        // The first page holds 30 notes, newest first.
        assertEquals(30, lv.getAdapter().getCount());
        assertEquals("第34篇", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // The user scrolls to the end of the list and lets go: the older notes are loaded.
        lv.setSelection(29);
        idle();
        int x = lv.getWidth() / 2, y = lv.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The drag moves upward from the middle of the list while it sits at its end. On release
        // the remaining five notes load, for 35 in total.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y - 101, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 101, 0));
        idle();
        assertEquals(35, lv.getAdapter().getCount());
        List<NoteStruct> notes = DataMgr.get().getNoteCacheData(1).NoteList;
        // The strict check means the list is newest first with no two notes sharing a time.
        for (int i = 1; i < notes.size(); i++) assertTrue(notes.get(i - 1).TimeCreate > notes.get(i).TimeCreate);
    }

    @Test
    public void j19NewNoteWithTextPictureCameraPhotoAndDrawing() throws Exception {
        loginNewUser();
        MainActivity main = main();
        main.findViewById(R.id.new_note).performClick();
        ActivityNewNote n = opened(ActivityNewNote.class);
        // An empty note is refused.
        n.findViewById(R.id.btn_submit).performClick();
        assertEquals("内容不能为空", lastToast());

        n.findViewById(R.id.note_choose).performClick();
        Dialog d = dialog();
        ListView types = d.findViewById(R.id.note_type_list);
        // The second row of the notebook picker is 工作 (type 2), which is where the saved note is
        // looked up at the end.
        types.getChildAt(1).performClick();
        d.findViewById(R.id.ok).performClick();
        assertEquals("工作", ((TextView) n.findViewById(R.id.note_name)).getText().toString());
        EditText input = n.findViewById(R.id.input_text);
        input.setText("周末去爬山");
        // The cursor goes to the end, so inserted pictures follow the text.
        input.setSelection(input.length());

        // A picked file that is no picture, and a camera that saved nothing: nothing goes in.
        File broken = new File(n.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "no picture".getBytes());
        n.findViewById(R.id.do_photo).performClick();
        IntentForResult pick = shadowOf(n).getNextStartedActivityForResult();
        // The picked file holds text bytes, not an image.
        shadowOf(n).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        // Granting CAMERA through the shadow lets the camera button start the capture intent
        // directly.
        shadowOf(n.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        n.findViewById(R.id.do_camera).performClick();
        // A camera result with no data and nothing written to the output uri.
        shadowOf(n).receiveResult(shadowOf(n).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The text is unchanged, so neither failed attempt inserted anything.
        assertEquals("周末去爬山", input.getText().toString());

        // Gallery: the picker answers with a picture file.
        n.findViewById(R.id.do_photo).performClick();
        pick = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = new File(n.getCacheDir(), "pick.png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture(0xFF3366CC).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(n).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Camera: the camera app writes the photo where the app asked.
        shadowOf(n.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        n.findViewById(R.id.do_camera).performClick();
        IntentForResult cam = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // EXTRA_OUTPUT is the uri the app chose. Writing through the content resolver plays the
        // part of the camera app saving its photo there.
        Uri target = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = n.getContentResolver().openOutputStream(target)) {
            picture(0xFF00AA00).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(n).receiveResult(cam.intent, Activity.RESULT_OK, null);

        // Drawing board (names files by the second, like the gallery copy).
        Thread.sleep(1000);
        n.findViewById(R.id.do_paint).performClick();
        IntentForResult paint = shadowOf(n).getNextStartedActivityForResult();
        ActivityPainter p = Robolectric.buildActivity(ActivityPainter.class, paint.intent).setup().get();
        // The painter's result code and intent are returned as they are, and the drawing's
        // returned name must then appear in the note text.
        String drawing = PainterTest.drawAndSave(p, 2);
        shadowOf(n).receiveResult(paint.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertTrue(input.getText().toString().contains(drawing));

        n.findViewById(R.id.btn_submit).performClick();
        assertEquals("添加笔记成功", lastToast());
        // The note is found in notebook 2's cache. Its three images are the gallery pick, the
        // camera photo and the drawing, and the local and server copies match it.
        NoteStruct note = DataMgr.get().getNoteCacheData(2).NoteList.get(0);
        waitFor(() -> note.NoteId > 100000);
        assertEquals(3, images(note));
        assertTrue(note.Content.contains("周末去爬山"));
        NoteStruct local = DataMgr.get().DBHelper.getLocalNoteById(note.NoteId);
        assertEquals(note.Content, local.Content);
        assertEquals(2, local.NoteType);
        JSONObject onServer = serverNotes().get(0);
        assertEquals(note.NoteId, onServer.getIntValue("NoteId"));
        assertEquals(note.Content, onServer.getString("Content"));
    }

    @Test
    public void j20EditFromListAndSearchWithUnsavedPrompt() {
        loginNewUser();
        MainActivity main = main();
        NoteStruct note = writeNote(main, "买牛奶");
        // Tapping the newest row opens the editor on that note's text.
        list(main).getChildAt(0).performClick();
        ActivityNewNote edit = opened(ActivityNewNote.class);
        EditText input = edit.findViewById(R.id.input_text);
        assertEquals("买牛奶", input.getText().toString());
        input.setText("买牛奶和面包");
        // Going back with an unsaved change shows the unsaved prompt. Cancel keeps the editor
        // open, so the change can still be submitted.
        edit.findViewById(R.id.back_btn).performClick();
        Dialog d = dialog();
        assertEquals("未保存", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.cancel).performClick();
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("修改笔记成功", lastToast());
        // The change reaches both the server and the local store, and back() refreshes the row's
        // text.
        waitFor(() -> serverNotes().get(0).getString("Content").contains("面包"));
        assertTrue(DataMgr.get().DBHelper.getLocalNoteById(note.NoteId).Content.contains("面包"));
        back();
        assertEquals("买牛奶和面包", ((TextView) list(main).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        main.findViewById(R.id.iv_search).performClick();
        ActivityNoteSearch search = opened(ActivityNoteSearch.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("面包");
        search.findViewById(R.id.do_search).performClick();
        idle();
        ((ListView) search.findViewById(R.id.search_list)).getChildAt(0).performClick();
        edit = opened(ActivityNewNote.class);
        ((EditText) edit.findViewById(R.id.input_text)).setText("买鸡蛋");
        edit.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> serverNotes().get(0).getString("Content").contains("鸡蛋"));
        assertTrue(DataMgr.get().getNoteCacheData(1).NoteList.get(0).Content.contains("鸡蛋"));
    }

    @Test
    public void j21DeleteFromListAndFromSearch() {
        loginNewUser();
        MainActivity main = main();
        writeNote(main, "旧笔记甲");
        writeNote(main, "旧笔记乙");
        ListView lv = list(main);
        idle();
        // The first row is the newest note, 乙. A long press offers deletion, and confirming
        // removes the note from the server and the list.
        lv.getChildAt(0).performLongClick();
        Dialog d = dialog();
        assertEquals("删除笔记", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.submit).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertEquals(1, serverNotes().size());
        assertEquals(1, lv.getAdapter().getCount());

        main.findViewById(R.id.iv_search).performClick();
        ActivityNoteSearch search = opened(ActivityNoteSearch.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("旧笔记");
        search.findViewById(R.id.do_search).performClick();
        idle();
        ListView results = search.findViewById(R.id.search_list);
        // Only 甲 is left. Deleting it from the search results removes it from the results, the
        // server and the local search.
        assertEquals(1, results.getAdapter().getCount());
        results.getChildAt(0).performLongClick();
        dialog().findViewById(R.id.submit).performClick();
        waitFor(() -> results.getAdapter().getCount() == 0);
        assertTrue(serverNotes().isEmpty());
        assertTrue(DataMgr.get().DBHelper.getLocalNotesBySearch("旧笔记").isEmpty());
    }

    @Test
    public void j22SearchByKeywordAndNothingFound() {
        loginNewUser();
        MainActivity main = main();
        writeNote(main, "会议纪要：周五发布");
        writeNote(main, "购物清单");
        main.findViewById(R.id.iv_search).performClick();
        // The controller is kept so the search screen can be destroyed at the end.
        ActivityController<ActivityNoteSearch> searchCtl = Robolectric.buildActivity(ActivityNoteSearch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ActivityNoteSearch search = searchCtl.get();
        // An empty query is refused.
        search.findViewById(R.id.do_search).performClick();
        assertEquals("输入不能为空", lastToast());
        EditText input = search.findViewById(R.id.search_input);
        input.setText("发布");
        search.findViewById(R.id.do_search).performClick();
        idle();
        ListView results = search.findViewById(R.id.search_list);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("会议纪要：周五发布", ((TextView) results.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // No match gives a toast, shows the no_find view and empties the results.
        input.setText("火星");
        search.findViewById(R.id.do_search).performClick();
        assertEquals("没找到数据", lastToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_find).getVisibility());
        assertEquals(0, results.getAdapter().getCount());

        // Closed, the screen no longer listens for deletes.
        searchCtl.pause().stop().destroy();
        // Any receiver class named after ActivityNoteSearch, including its inner classes, would
        // still be registered after destroy.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(ActivityNoteSearch.class.getName()));
        }
    }

    /**
     * Opens the create dialog, types the name, submits, then idles so any resulting toast or list
     * change has run.
     */
    private void createNotebook(ActivityNoteSet set, String name) {
        set.findViewById(R.id.note_book_creat).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.input)).setText(name);
        d.findViewById(R.id.submit).performClick();
        idle();
    }

    private List<String> notebookNames() {
        List<String> names = new ArrayList<>();
        for (NoteTypeStruct t : DataMgr.get().NoteTypeList) names.add(t.NoteTypeName);
        return names;
    }

    @Test
    public void j23Notebooks() {
        loginNewUser();
        MainActivity main = main();
        main.findViewById(R.id.iv_set).performClick();
        ActivityNoteSet set = opened(ActivityNoteSet.class);
        mMain.pause().stop();   // covered by the settings screen
        assertEquals(AppConfig.getFullStaticResDirForDisplay(), ((TextView) set.findViewById(R.id.res_dir)).getText().toString().trim());

        // An empty name and a seven-character name are refused, the limit being six; the
        // four-character name is added.
        createNotebook(set, "");
        assertEquals("记事本名字不能为空", lastToast());
        createNotebook(set, "一二三四五六七");
        assertEquals("记事本名字不超过6个字", lastToast());
        createNotebook(set, "读书笔记");
        waitFor(() -> notebookNames().contains("读书笔记"));
        assertEquals("添加记事本成功", lastToast());
        // The same name again: the server refuses it.
        ShadowToast.reset();
        // Calling DataMgr directly skips the dialog's checks, so the duplicate reaches the server.
        // The server keeps four notebooks: the three defaults plus the new one.
        DataMgr.get().createNewNoteType("读书笔记");
        waitFor(() -> "记事本名字已存在".equals(lastToast()));
        assertEquals(4, server().items(DataMgr.get().User.UserId, "notetype").size());

        ListView rows = set.findViewById(R.id.note_type_list);
        idle();
        // Row 3 is 读书笔记, added after 综合, 工作 and 学习, and moving it up puts it above 学习. Row 0, 综合,
        // then moves down below 工作.
        rows.getChildAt(3).findViewById(R.id.up_group).performClick();
        idle();
        assertEquals(List.of("综合", "工作", "读书笔记", "学习"), notebookNames());
        rows.getChildAt(0).findViewById(R.id.down_group).performClick();
        assertEquals(List.of("工作", "综合", "读书笔记", "学习"), notebookNames());
        // Row 1 is now 综合, which cannot be deleted. Row 2, 读书笔记, is then deleted after confirming.
        rows.getChildAt(1).findViewById(R.id.delete_group).performClick();
        assertEquals("不能删除《综合》记事本", lastToast());
        idle();
        rows.getChildAt(2).findViewById(R.id.delete_group).performClick();
        dialog().findViewById(R.id.submit).performClick();
        waitFor(() -> !notebookNames().contains("读书笔记"));
        assertEquals("删除成功", lastToast());
        assertEquals(3, server().items(DataMgr.get().User.UserId, "notetype").size());

        // Back on the notes tab, the tabs are the notebooks in their new order.
        mMain.restart().start().resume();
        idle();
        TabLayout tabs = main.findViewById(R.id.tl);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) shown.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("工作", "综合", "学习"), shown);
    }

    @Test
    public void j25ExportNotesToExcelAndPdf() throws Exception {
        loginNewUser();
        MainActivity main = main();
        writeNote(main, "导出的第一篇");
        writeNote(main, "导出的第二篇");
        main.findViewById(R.id.iv_export).performClick();
        ActivityExportData export = opened(ActivityExportData.class);
        export.findViewById(R.id.type_excel).performClick();
        export.findViewById(R.id.btn_submit).performClick();
        // The export dialog shows the file path. The sheet has a header row plus one row per note,
        // with note content in column 1.
        File xls = new File(((TextView) dialog().findViewById(R.id.content)).getText().toString());
        assertEquals("导出笔记.xls", xls.getName());
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("笔记内容", sheet.getCell(1, 0).getContents());
        // both written within the same second: their order is not fixed
        assertEquals(new HashSet<>(Arrays.asList("导出的第一篇", "导出的第二篇")), new HashSet<>(Arrays.asList(
                sheet.getCell(1, 1).getContents().trim(), sheet.getCell(1, 2).getContents().trim())));
        book.close();

        // PDF: the page goes through Android's PdfDocument, which Robolectric cannot run; the
        // export is seen to start on the first note, and to draw its page on the main thread,
        // where Robolectric's PdfDocument says it is closed.
        export.findViewById(R.id.type_pdf).performClick();
        export.findViewById(R.id.btn_submit).performClick();
        // A non-null document shows the PDF export was started.
        assertNotNull(export.document);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString().startsWith("当前进度： 0/2"));
        try {
            // A condition that never holds keeps the looper running until the page drawing throws.
            // The exception is recognised by its message.
            waitFor(() -> false);
        } catch (IllegalStateException e) {
            assertEquals("document is closed!", e.getMessage());
        }
    }

    @Test
    public void j26ShareNoteAsPicture() throws Exception {
        loginNewUser();
        MainActivity main = main();
        writeNote(main, "分享这篇笔记");
        list(main).getChildAt(0).performClick();
        ActivityNewNote n = opened(ActivityNewNote.class);
        n.findViewById(R.id.btn_share).performClick();
        // Sharing wraps an ACTION_SEND in a chooser. The EXTRA_STREAM uri is read back through the
        // content resolver and must decode to a non-empty bitmap.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = n.getContentResolver().openInputStream(image)) {
            Bitmap shot = BitmapFactory.decodeStream(in);
            assertTrue(shot.getWidth() > 0 && shot.getHeight() > 0);
        }
    }
}
