/*
 * Sends a file the user picks into the current chat. onClick opens the system chooser for any
 * openable content. The result arrives in onActivityResult, which works out a display name, copies
 * the content into the cache directory under that name, and sends the copy as a file message to
 * the session's account.
 */
package com.dradeza.fanshi.im.action;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.dradeza.fanshi.R;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "文件" item of the chat's "+" panel: picks a file and sends it as a file message.
 */
public class FileAction extends BaseAction {
    private static final int PICK_FILE = 1;

    public FileAction() {
        super(R.drawable.action_file, R.string.input_panel_file);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the picker to content that openInputStream can read, which the
        // copy below depends on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(Intent.createChooser(intent, "选择文件"), makeRequestCode(PICK_FILE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Fallback name taken from the URI path, used when the query below gives no display name
        // or fails.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null)) {
            // DISPLAY_NAME may not be among the columns, so its index is checked before the value
            // is read.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception ignored) {
        }
        // The copy overwrites any earlier cached file with the same name.
        File file = new File(getActivity().getCacheDir(), name);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks and stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the copy fails, nothing is sent.
            return;
        }
        sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, name));
    }
}
