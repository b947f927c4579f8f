/*
 * Processes the messages that CpsMessageStore returns for download, in one pass per call. Each
 * message is decoded by message_type and written back to the store with a new status, and it can
 * produce one pending notification under a computed id. Text (type 1) and form (type 2) messages
 * are handled on the calling thread, and their notifications are posted at once if GrouperSetting
 * allows alerts. File messages (type 3) are only marked and queued here. A single-thread executor
 * later fetches each file into app storage, registers it with GrouperFileManager and posts its own
 * notifications. Promotion ids of ads saved in the pass are announced through
 * AppNotificationCenter after the loop.
 */
package com.zalteno.airlines.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zalteno.airlines.database.FlightSubscriberTable;
import com.zalteno.airlines.ui.AppLaunch;
import com.zalteno.grouper.CpsMessageStore;
import com.zalteno.grouper.GrouperFileManager;
import com.zalteno.grouper.GrouperSetting;
import com.zalteno.grouper.MessageDefs;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppDownload;
import com.zalteno.lib.app.AppDownloadInfo;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state: callers invoke messageDownload repeatedly, and the shared executor
 * keeps file downloads from different calls in one queue.
 */
public class MessageDownloadService {

    /**
     * Returns the number of messages loaded, not the number processed, so a pass where every
     * message fails still returns a positive count. A null or empty result from the store returns
     * 0 and sends no notification or promotion event.
     */
    public static int messageDownload(Context aContext) {
        // Final copy of the context so the anonymous Runnable for file downloads can still use it
        // after this method has returned.
        final Context context = aContext;
        ValueObject[] download_messages = CpsMessageStore.loadDownloadMessageByMessageStatus();
        int download_count = download_messages == null ? 0 : download_messages.length;
        // Collects promotion_id values of ads saved in this pass; as a set, an id saved twice is
        // reported once.
        Set<String> ad_promotion_set = new HashSet<String>();
        if (download_count > 0) {
            // Type 3 messages handed to the background task; the Runnable captures this list, and
            // nothing adds to it after submission.
            final List<ValueObject> message_file_list = new ArrayList<ValueObject>();
            NotificationManager notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Keyed by notification id, so a later message with the same id overwrites an earlier
            // one and only the last is shown: two plain text messages both map to 1000 and yield
            // one notification.
            Map<Integer, NotificationObject> notification_buffer = new HashMap<Integer, NotificationObject>();
            for (ValueObject message : download_messages) {
                int message_type = message.getInt("message_type");
                String message_uuid = message.getString("message_uuid");
                String sender_header = message.getString("message_title");
                if (AppConfig.DEBUG) {
                    Log.i("message_download", "download message:" + message_uuid + "  type:" + message_type);
                }

                // Base id is message_type * 1000; form and file handling add a sub-type times 10,
                // e.g. type 2 with form_type 5 gives 2000 + 50 = 2050. Since notify() reuses ids,
                // a new message of the same kind replaces the earlier notification on screen.
                Integer notification_id = message_type * 1000;
                // Nothing below assigns another icon before the check at send time, so every
                // notification here uses the app icon.
                int notification_icon = 0;
                // Title and body both start as message_title, so a notification still has text
                // when the body can't be decoded.
                String notification_title = message.getString("message_title");
                String notification_msg = message.getString("message_title");
                boolean send_notification = false;

                // Text message: the stored content is decrypted, the "[system]" marker removed and
                // the result re-encrypted, so the store keeps the cleaned text while the
                // notification shows it in plain form. If decryption returns null, the original
                // ciphertext is written back unchanged and the body stays the title.
                if (message_type == 1) {
                    String message_content = message.getString("message_content", "");
                    if (message_content.length() > 0) {
                        notification_title = sender_header;
                        String decrypted_content = CPSUtil.decryptDataBase(message_content);
                        if (decrypted_content != null) {
                            notification_msg = decrypted_content.replace("[system]", "");
                            message_content = CPSUtil.encryptDataBase(notification_msg);
                        }
                    }
                    // Status 2 and a received_date are written in every case, so each type 1
                    // message always gets a notification.
                    CpsMessageStore.updateMessage(message_uuid, "message_content", message_content, "message_status", String.valueOf(2), "received_date", AppConfig.now());
                    send_notification = true;
                } else if (message_type == 2) {
                    boolean process_result = false;
                    String message_content = message.getString("message_content", "");
                    if (message_content.length() > 0) {
                        message_content = CPSUtil.decryptDataBase(message_content);
                    }
                    if (message_content != null && message_content.length() > 0) {
                        try {
                            JSONObject form = new JSONObject(message_content);
                            int form_type = Integer.parseInt(form.getString("form_type"));
                            // Each form type gets its own id slot, e.g. form_type 10 gives 2000 +
                            // 100 = 2100.
                            notification_id += form_type * 10;
                            // Set before the branches so form types not listed here still count as
                            // processed and get a notification with the title text; only form_type
                            // 10 can turn it back to false.
                            process_result = true;
                            if (form_type == 1) {
                                ValueObject form_data = new ValueObject(form.getString("form_data"));
                                notification_msg = form_data.getString("text");
                                notification_title = sender_header;
                            } else if (form_type == 5) {
                                ValueObject form_data = new ValueObject(form.getString("form_data"));
                                notification_msg = form_data.getString("address");
                            } else if (form_type == 10) {
                                // Ad promotion: every field defaults to an empty string except the
                                // two dates, which default to the current time; click_check starts
                                // at N with an empty click_date. The result of
                                // CpsAdPromotion.saveData decides whether the message is marked
                                // and notified.
                                ValueObject form_data = new ValueObject(form.getString("form_data"));
                                String now = AppConfig.now();
                                String promotion_id = form_data.getString("promotion_id", "");
                                String push_id = form_data.getString("push_id", "");
                                String ad_type = form_data.getString("ad_type", "");
                                String ad_title = form_data.getString("ad_title", "");
                                String ad_message = form_data.getString("ad_message", "");
                                String ad_photo = form_data.getString("ad_photo", "");
                                String ad_video = form_data.getString("ad_video", "");
                                String ad_other = form_data.getString("ad_other", "");
                                String ad_link = form_data.getString("ad_link", "");
                                String user_i18n = form_data.getString("user_i18n", "");
                                String start_date = form_data.getString("start_date", "");
                                String expire_date = form_data.getString("expire_date", "");
                                String schedule_date = form_data.getString("schedule_date", "");
                                String click_check = "N";
                                String click_date = "";
                                String created_date = form_data.getString("created_date", now);
                                String updated_date = form_data.getString("updated_date", now);

                                ValueObject save_data = new ValueObject();
                                save_data.put("promotion_id", promotion_id);
                                save_data.put("push_id", push_id);
                                save_data.put("ad_type", ad_type);
                                save_data.put("ad_title", ad_title);
                                save_data.put("ad_message", ad_message);
                                save_data.put("ad_photo", ad_photo);
                                save_data.put("ad_video", ad_video);
                                save_data.put("ad_other", ad_other);
                                save_data.put("ad_link", ad_link);
                                save_data.put("user_i18n", user_i18n);
                                save_data.put("start_date", start_date);
                                save_data.put("expire_date", expire_date);
                                save_data.put("schedule_date", schedule_date);
                                save_data.put("click_check", click_check);
                                save_data.put("click_date", click_date);
                                save_data.put("created_date", created_date);
                                save_data.put("updated_date", updated_date);
                                process_result = CpsAdPromotion.saveData(save_data);
                                if (process_result) {
                                    ad_promotion_set.add(promotion_id);
                                    // Ad type 1 replaces the title with the localized my_message
                                    // string; the body stays message_title.
                                    if (ad_type.equalsIgnoreCase("1")) {
                                        notification_title = aContext.getString(R.string.my_message);
                                    }
                                }
                            } else if (71 == form_type) {
                                // The record keyed by this message's message_id gets received_date
                                // cleared and is saved again. Listeners of
                                // FlightSubscriberTable.NOTIFICATION receive the message_id
                                // whether or not a record was found.
                                ValueObject form_data = new ValueObject(form.getString("form_data"));
                                notification_msg = form_data.getString("description");
                                ValueObject record = FlightSubscriberTable.loadData(message.getString("message_id", ""));
                                if (record != null) {
                                    record.put("received_date", "");
                                    FlightSubscriberTable.saveData(record);
                                }
                                AppNotificationCenter.getInstance().postNotification(FlightSubscriberTable.NOTIFICATION, message.getString("message_id"));
                            }
                            if (process_result) {
                                CpsMessageStore.updateMessage(message_uuid, "message_status", String.valueOf(2), "received_date", AppConfig.now());
                                send_notification = true;
                                // A form_type 5 message with an empty address is still marked
                                // processed but shows no notification.
                                if (form_type == 5 && notification_msg.isEmpty()) {
                                    send_notification = false;
                                }
                            }
                        } catch (JSONException e) {
                            // Only the stack trace is printed; the message row is not updated.
                            e.printStackTrace();
                        }
                    }
                } else if (message_type == 3) {
                    // File message: marked status 2 with an empty received_date before the
                    // download runs. The background task writes the real received_date on success,
                    // or status 9 for a bad name or an HTTP error of 400 or above.
                    message_file_list.add(message);
                    CpsMessageStore.updateMessage(message_uuid, "message_status", String.valueOf(2), "received_date", "");
                }

                // True only after successful processing; message types other than 1 and 2 never
                // set it in this loop.
                if (send_notification) {
                    NotificationObject notification = new NotificationObject();
                    if (notification_icon == 0) {
                        notification_icon = R.drawable.app_icon;
                    }
                    notification.icon = notification_icon;
                    notification.title = notification_title;
                    notification.message = notification_msg;
                    notification.messageUuid = message_uuid;
                    notification_buffer.put(notification_id, notification);
                }
            }

            //The settings for notification
            GrouperSetting setting = new GrouperSetting(aContext);

            // When alerts are off the buffered entries are dropped, but the status updates above
            // are kept.
            if (notification_buffer.size() > 0 && setting.isNotificationAlert()) {
                for (Integer notification_id : notification_buffer.keySet()) {
                    NotificationObject obj = notification_buffer.get(notification_id);
                    Notification.Builder builder = new Notification.Builder(aContext)
                            .setSmallIcon(obj.icon)
                            .setContentTitle(obj.title)
                            .setContentText(obj.message);
                    // The ring setting adds both vibration and sound: wait 500 ms, vibrate 500 ms,
                    // pause 500 ms, plus the default notification sound.
                    if (setting.isNotificationRing()) {
                        long[] vibratePattern = new long[]{500, 500, 500};
                        builder.setVibrate(vibratePattern);
                        Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(sound_uri);
                    }
                    if (setting.isNotificationLight()) {
                        // Uses the device's default notification light.
                        builder.setDefaults(Notification.DEFAULT_LIGHTS);
                    }
                    builder.setAutoCancel(true);
                    builder.setTicker(obj.title);
                    // Tapping opens AppLaunch; message_uuid is attached as an extra only when it
                    // is non-empty.
                    Intent notificationIntent = new Intent(aContext, AppLaunch.class);
                    if (obj.messageUuid != null && obj.messageUuid.length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("message_uuid", obj.messageUuid);
                        notificationIntent.putExtras(bundle);
                    }
                    // clear the existing task before launching
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Extras are not part of PendingIntent identity, so the notification id is the
                    // request code: each notification keeps the message_uuid it was posted with.
                    PendingIntent contentIntent = PendingIntent.getActivity(aContext, notification_id, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(contentIntent);
                    Notification notification = builder.getNotification();
                    notificationManager.notify(notification_id, notification);
                }
            }

            // Submitted after the main-thread notifications, so the method returns without waiting
            // for any download. The pool has one thread, so file downloads from this and later
            // calls run one at a time in submission order.
            if (message_file_list.size() > 0) {
                _execuator_service.execute(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager notification_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Separate from the main-thread buffer but with the same overwrite-by-id
                        // rule.
                        Map<Integer, NotificationObject> notification_buffer = new HashMap<>();
                        for (ValueObject message : message_file_list) {
                            int message_type = message.getInt("message_type");
                            String message_uuid = message.getString("message_uuid");
                            String sender_name = message.getString("sender_name");
                            String sender_header = message.getString("message_title");
                            if (AppConfig.DEBUG) {
                                Log.i("message_download", "download message:" + message_uuid + "  type:" + message_type);
                            }

                            Integer notification_id = message_type * 1000;
                            int notification_icon = 0;
                            String notification_title = message.getString("message_title");
                            String notification_msg = sender_header + message.getString("message_title");
                            boolean send_notification = false;

                            if (message_type == 3) {
                                if (AppConfig.DEBUG) {
                                    Log.i("message_download", "download message:" + message_uuid + "  start.");
                                }
                                String message_content = message.getString("message_content", "");
                                if (message_content.length() > 0) {
                                    message_content = CPSUtil.decryptDataBase(message_content);
                                }
                                // A null decryption result is parsed as an empty string.
                                ValueObject message_content_obj = new ValueObject(message_content == null ? "" : message_content);
                                if (AppConfig.DEBUG) {
                                    Log.i("message_download", "download file content:" + message_content_obj.jsonString());
                                }
                                String file_name = message_content_obj.getString("file_name");
                                String file_extension = message_content_obj.getString("file_extension");
                                String file_uuid = message_content_obj.getString("file_uuid");
                                String file_url = message_content_obj.getString("file_url");
                                String file_hash = message_content_obj.getString("file_hash");
                                // file_uuid and file_name become a folder name and a file name
                                // under app storage, so each must be one plain path component.
                                // Otherwise the message is set to status 9 and skipped without a
                                // notification; for example, a file_name of "../x.pdf" is
                                // rejected.
                                if (!isSinglePathComponent(file_uuid) || !isSinglePathComponent(file_name)) {
                                    CpsMessageStore.updateMessage(message_uuid, "message_status", String.valueOf(9));
                                    if (AppConfig.DEBUG) {
                                        Log.i("message_download", "download message:" + message_uuid + "  invalid file name.");
                                    }
                                    continue;
                                }
                                // The file type derived from the extension picks the id slot: 3000
                                // + file_type_id * 10.
                                int file_type_id = MessageDefs.getFileType(file_extension);
                                notification_id += file_type_id * 10;
                                String sent_date = message.getString("sent_date");
                                // Each file gets its own folder, named by file_uuid under
                                // grouper_file_manager.
                                File save_folder = AppStorage.getDataPath("grouper_file_manager", file_uuid);
                                if (!save_folder.exists()) {
                                    save_folder.mkdirs();
                                }
                                File save_path = new File(save_folder, file_name);
                                AppDownloadInfo download_info = new AppDownloadInfo();
                                boolean download_result = true;
                                // An existing file is not fetched again: download_result stays
                                // true and the file is registered as if just downloaded. A rerun
                                // after a failed save therefore doesn't repeat the transfer.
                                if (!save_path.exists()) {
                                    download_result = AppDownload.downloadFile(file_url, save_path.getPath(), file_hash, download_info);
                                }
                                if (download_result) {
                                    if (AppConfig.DEBUG) {
                                        Log.i("message_download", "download message:" + message_uuid + "  succeed.");
                                        Log.i("message_download", "download size:" + save_path.length());
                                        Log.i("message_download", "download save path:" + save_path.getPath());
                                    }
                                    // Size is read from the file on disk, so it also holds for a
                                    // file left by an earlier pass.
                                    Long file_size = save_path.length();
                                    boolean file_save_result = GrouperFileManager.saveFile(file_uuid, file_type_id, file_name, file_url, file_size, sender_name, sent_date);
                                    // If saving the file record fails, the message keeps status 2
                                    // with an empty received_date and no notification is shown.
                                    if (file_save_result) {
                                        if (AppConfig.DEBUG) {
                                            Log.i("message_download", "save message:" + message_uuid + "  succeed.");
                                        }
                                        CpsMessageStore.updateMessage(message_uuid, "message_status", String.valueOf(2), "received_date", AppConfig.now(), "file_type_id", String.valueOf(file_type_id));
                                        send_notification = true;
                                    } else {
                                        if (AppConfig.DEBUG) {
                                            Log.i("message_download", "save message:" + message_uuid + "  failed..");
                                        }
                                    }
                                } else {
                                    // An HTTP status of 400 or above marks the message failed
                                    // (status 9); lower codes leave it at status 2 with an empty
                                    // received_date.
                                    Integer response_code = download_info.responseCode;
                                    if (response_code >= 400) {
                                        CpsMessageStore.updateMessage(message_uuid, "message_status", String.valueOf(9));
                                    }
                                    if (AppConfig.DEBUG) {
                                        Log.i("message_download", "download message:" + message_uuid + "  failed(" + response_code + ").");
                                    }
                                }
                            }

                            if (send_notification) {
                                NotificationObject notification = new NotificationObject();
                                if (notification_icon == 0) {
                                    notification_icon = R.drawable.app_icon;
                                }
                                notification.icon = notification_icon;
                                notification.title = notification_title;
                                notification.message = notification_msg;
                                notification.messageUuid = message_uuid;
                                notification_buffer.put(notification_id, notification);
                            }
                        }

                        //The settings for notification
                        GrouperSetting setting = new GrouperSetting(context);

                        // Same posting rules as the main-thread loop, using the captured context.
                        if (notification_buffer.size() > 0 && setting.isNotificationAlert()) {
                            for (Integer notification_id : notification_buffer.keySet()) {
                                NotificationObject obj = notification_buffer.get(notification_id);
                                Notification.Builder builder = new Notification.Builder(context)
                                        .setSmallIcon(obj.icon)
                                        .setContentTitle(obj.title)
                                        .setContentText(obj.message);
                                if (setting.isNotificationRing()) {
                                    long[] vibratePattern = new long[]{500, 500, 500};
                                    builder.setVibrate(vibratePattern);
                                    Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    builder.setSound(sound_uri);
                                }
                                if (setting.isNotificationLight()) {
                                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                                }
                                builder.setAutoCancel(true);
                                builder.setTicker(obj.title);
                                Intent notificationIntent = new Intent(context, AppLaunch.class);
                                if (obj.messageUuid != null && obj.messageUuid.length() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message_uuid", obj.messageUuid);
                                    notificationIntent.putExtras(bundle);
                                }
                                // clear the existing task before launching
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The request code is notification_id, as in the main-thread loop,
                                // so each file notification keeps its own message_uuid extra.
                                PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, notificationIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                builder.setContentIntent(contentIntent);
                                Notification notification = builder.getNotification();
                                notification_manager.notify(notification_id, notification);
                            }
                        }
                    }
                });
            }
        }
        // Posted once per call with every promotion id from this pass; only form messages add to
        // the set, so this doesn't wait for the background task.
        if (ad_promotion_set.size() > 0) {
            AppNotificationCenter.getInstance().postNotification("UPDATED_NOTIFICATION", ad_promotion_set);
        }
        return download_count;
    }

    /**
     * Buffered content of one pending notification: small icon resource, title, body and the
     * message_uuid passed to AppLaunch on tap.
     */
    static class NotificationObject {
        public int icon;
        public String message;
        public String messageUuid;
        public String title;
    }

    /**
     * True only for a non-null name that is not . or .. and has no slash, backslash or NUL
     * character. For example, "ticket.pdf" passes and "a/b.pdf" fails, so the name can't point
     * outside its parent folder.
     */
    private static boolean isSinglePathComponent(String aName) {
        return aName != null && !aName.equals(".") && !aName.equals("..")
                && aName.indexOf('/') < 0 && aName.indexOf('\\') < 0 && aName.indexOf('\0') < 0;
    }

    private static final String TAG = MessageDownloadService.class.getSimpleName();
    /**
     * One worker thread shared by all calls; it runs the file-download tasks.
     */
    static ExecutorService _execuator_service = Executors.newFixedThreadPool(1);
}
