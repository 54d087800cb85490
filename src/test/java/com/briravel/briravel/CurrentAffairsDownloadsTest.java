/*
 * Job 20's tests drive the CurrentAffairsUploadPdf screen, the downloads list and deletion through
 * the activities, as a user would. pickPdf feeds the upload screen a generated PDF, and uploadPdf
 * then taps upload and grants storage on the downloads screen. The tests then check the stored
 * entry under Current Affairs/P Uploads, that a student sees the file without a delete button and
 * downloads it through DownloadManager, and that the teacher's delete clears it. Further cases
 * cover a repeated title and a failed upload that is retried.
 */
package com.briravel.briravel;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a teacher uploads a PDF, a student sees it in the downloads list, the teacher deletes it. */
public class CurrentAffairsDownloadsTest extends InstituteTestBase {

    /** The user taps Allow on the system's permission dialog. */
    static void allow(Activity activity, String permission) {
        // The grant makes later permission checks pass, and the callback delivers the answer the
        // activity is waiting for; both are needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** A teacher on the feed uploads a PDF of the given size; returns the downloads screen the app lands on. */
    static CurrentAffairsDownloads uploadPdf(CurrentAffairsFeed feed, String title, int bytes) {
        // Taps upload, then grants write access on the downloads screen the app moves to.
        click(pickPdf(feed, title, bytes), R.id.postButtonupload);
        CurrentAffairsDownloads downloads = next(CurrentAffairsDownloads.class);
        allow(downloads, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return downloads;
    }

    /** The upload screen with a PDF of the given size picked and titled, before its upload button is tapped. */
    static CurrentAffairsUploadPdf pickPdf(CurrentAffairsFeed feed, String title, int bytes) {
        click(feed, R.id.addCurrent);
        click(next(CurrentAffairsOptions.class), R.id.upload);
        CurrentAffairsUploadPdf upload = next(CurrentAffairsUploadPdf.class);
        click(upload, R.id.selectupload);
        allow(upload, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The app must ask its picker for application/pdf; the result handed back is a generated
        // file, not a real pick.
        assertEquals("application/pdf", picker.getType());
        byte[] pdf = new byte[bytes];
        // The first eight bytes are the PDF header text and the rest are zero, so any size under 8
        // throws IndexOutOfBoundsException here.
        System.arraycopy("%PDF-1.4".getBytes(), 0, pdf, 0, 8);
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(userFile(pdf)));
        type(upload, R.id.postTitleupload, title);
        return upload;
    }

    @Test
    public void teacherUploadsStudentSeesItTeacherDeletes() throws Exception {
        CurrentAffairsDownloads teacher = uploadPdf(logIn("teacher1", "teacher123"), "Syllabus 2026", 2048);
        Map<?, ?> uploads = (Map<?, ?>) read("Current Affairs/P Uploads");
        String key = (String) uploads.keySet().iterator().next();
        assertEquals(INSTITUTE, read("Current Affairs/P Uploads/" + key + "/institute"));
        String url = (String) read("Current Affairs/P Uploads/" + key + "/file");
        // The download URL must serve exactly the 2048 bytes picked, showing the whole file was
        // stored.
        assertEquals(2048, storedBytes(url));
        assertEquals("Syllabus 2026", text(row(teacher, R.id.downloadPager, 0), R.id.mtHeadingDown));

        CurrentAffairsFeed ravi = logIn(otherPhone("Ravi"), "student1", "student123");
        click(ravi, R.id.instdownload);
        CurrentAffairsDownloads student = next(CurrentAffairsDownloads.class);
        allow(student, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Syllabus 2026", text(row(student, R.id.downloadPager, 0), R.id.mtHeadingDown));
        // A student's row keeps the delete button INVISIBLE; only the teacher's row uses it.
        assertEquals(View.INVISIBLE, row(student, R.id.downloadPager, 0).findViewById(R.id.mtDeleteDown).getVisibility());
        row(student, R.id.downloadPager, 0).findViewById(R.id.mtPhotoDown).performClick();
        DownloadManager downloadManager = (DownloadManager) student.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping the file enqueues a DownloadManager request for the same stored URL.
        assertEquals(url, shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());
        assertEquals(read("Current Affairs/P Uploads/" + key + "/date"), text(row(student, R.id.downloadPager, 0), R.id.mtDateDown));

        row(teacher, R.id.downloadPager, 0).findViewById(R.id.mtDeleteDown).performClick();
        confirm();
        assertNull(read("Current Affairs/P Uploads/" + key));
        // After the delete, the screen waits before restarting, and the new list has no rows.
        wait(3000);
        assertEquals(0, ((RecyclerView) next(CurrentAffairsDownloads.class)
                .findViewById(R.id.downloadPager)).getAdapter().getItemCount());
    }

    @Test
    public void aTitleUsedAgainKeepsTheEarlierFile() throws Exception {
        CurrentAffairsFeed feed = logIn("teacher1", "teacher123");
        uploadPdf(feed, "Syllabus", 2048);
        uploadPdf(feed, "Syllabus", 1024);
        // Both uploads remain under their own keys. After sorting by key, one entry serves 1024
        // bytes and the other 2048, so the second file did not overwrite the first.
        Map<?, ?> uploads = new TreeMap<>((Map<?, ?>) read("Current Affairs/P Uploads"));
        Object[] entries = uploads.values().toArray();
        assertEquals(1024, storedBytes((String) ((Map<?, ?>) entries[0]).get("file")));
        assertEquals(2048, storedBytes((String) ((Map<?, ?>) entries[1]).get("file")));
    }

    @Test
    public void anUploadWhoseSizeCantBeReadIsTakenBackAndTriedAgain() throws Exception {
        CurrentAffairsUploadPdf upload = pickPdf(logIn("teacher1", "teacher123"), "Syllabus", 2048);
        // performClick is used instead of click, so the looper does not idle and the upload is
        // still under way when the files are removed.
        upload.findViewById(R.id.postButtonupload).performClick();
        // The file is stored, but it is gone before its size is read.
        for (File folder : new File(upload.getFilesDir(), "storage/PDFUploads").listFiles()) {
            for (File pdf : folder.listFiles()) assertTrue(pdf.delete());
        }
        idle();
        assertEquals("Something went wrong. Please try again!", ShadowToast.getTextOfLatestToast());
        // After the failure, no upload entry is left in the database.
        assertNull(read("Current Affairs/P Uploads"));

        click(upload, R.id.postButtonupload);
        next(CurrentAffairsDownloads.class);
        assertEquals(1, ((Map<?, ?>) read("Current Affairs/P Uploads")).size());
        // The size is stored in megabytes: 2048 / 1024 / 1024 = 0.001953125.
        assertEquals(2048.0 / 1024 / 1024, read("Current Affairs/Institutes/pdf Size/" + INSTITUTE + "/size"));
    }
}
