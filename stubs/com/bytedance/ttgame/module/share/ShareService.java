package com.bytedance.ttgame.module.share;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

import java.util.function.Consumer;

/**
 * Stand-in for the share SDK's share service: hands the content to the target app by intent and
 * answers the pending share or link from the app's reply (through an entry activity, or the
 * activity result for the system share sheet). Reply extras: errorCode (0 ok), errorMsg, ...
 */
public class ShareService implements IShareService {
    public static final int ERR_CANCEL = -2;
    public static final int ERR_NOT_INSTALLED = -3;
    public static final int ERR_NO_PERMISSION = -4;
    public static final int ERR_UNSUPPORTED = -5;
    private static final int REQUEST_SHARE = 0x5301;
    private static final int REQUEST_PERMISSION = 0x5302;

    private static TTShareItemType pendingType;
    private static Consumer<Bundle> pending;
    private static Runnable waiting;

    @Override
    public void shareContent(TTShareData data, boolean showPanel) {
        TTShareContentModel model = data.model;
        TTShareItemType type = showPanel ? TTShareItemType.SYSTEM : model.shareType;
        pending = r -> data.callback.onShareResultEvent(new TTShareResult(code(r)));
        pendingType = null;
        if (type == null) {
            answer(error(ERR_UNSUPPORTED, "unsupported share channel"));
            return;
        }
        Uri uri = model.imageUrl.startsWith("/") ? Uri.parse("file://" + model.imageUrl) : Uri.parse(model.imageUrl);
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Files outside the app's own directories need the read permission first.
        if ("file".equals(uri.getScheme()) && !uri.getPath().contains(data.activity.getPackageName())
                && data.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            waiting = () -> shareContent(data, showPanel);
            data.activity.requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType(model.contentType.mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri);
        launch(data.activity, type, send, pending);
    }

    @Override
    public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Apps other than the share sheet reply through their entry activity.
        if (requestCode == REQUEST_SHARE && pendingType == TTShareItemType.SYSTEM) {
            answer(error(resultCode == Activity.RESULT_OK ? 0 : ERR_CANCEL, null));
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION || waiting == null) {
            return;
        }
        Runnable share = waiting;
        waiting = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            share.run();
        } else {
            answer(error(ERR_NO_PERMISSION, "permission denied"));
        }
    }

    public static void launch(Activity activity, TTShareItemType type, Intent intent, Consumer<Bundle> onReply) {
        pending = onReply;
        pendingType = type;
        try {
            if (type.pkg != null) {
                activity.getPackageManager().getPackageInfo(type.pkg, 0);
            }
            activity.startActivityForResult(type.pkg == null ? Intent.createChooser(intent, null)
                    : intent.setPackage(type.pkg), REQUEST_SHARE);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            answer(error(ERR_NOT_INSTALLED, type + " app not installed"));
        }
    }

    static void onReply(TTShareItemType from, Intent reply) {
        if (from == pendingType) {
            answer(reply.getExtras() != null ? reply.getExtras() : new Bundle());
        }
    }

    // Apps reply with an int code; a reply without one is the user coming back without sharing.
    public static int code(Bundle reply) {
        Object code = reply.get("errorCode");
        return code == null ? ERR_CANCEL : Integer.parseInt(code.toString());
    }

    private static void answer(Bundle result) {
        Consumer<Bundle> p = pending;
        pending = null;
        pendingType = null;
        if (p != null) {
            p.accept(result);
        }
    }

    private static Bundle error(int code, String message) {
        Bundle b = new Bundle();
        b.putInt("errorCode", code);
        b.putString("errorMsg", message);
        return b;
    }
}
