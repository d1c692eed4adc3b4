/*
 * Plays the radio stream as a started service driven by action intents. The static request methods
 * send intents to onStartCommand, which uses the last handled action to decide whether a pause or
 * resume applies, then calls play or stopPlayback. play hands a URL or a fallback list to the
 * PlaybackEngine singleton and subscribes to StreamManager for title changes. PlaybackHub
 * callbacks move the numeric state and rebroadcast it as STATE_CHANGED. One ongoing notification
 * mirrors the connecting label or the current title and is cancelled on stop and on destroy.
 */
package com.zenrera.europaplustv.work;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenrera.common.log.Logger;
import com.zenrera.europaplustv.AppConfig;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.StartActivity;
import com.zenrera.europaplustv.work.playback.PlaybackController;
import com.zenrera.europaplustv.work.playback.PlaybackEngine;
import com.zenrera.europaplustv.work.playback.PlaybackHub;

import java.util.ArrayList;

/**
 * Сервис воспроизведения потока
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, PlaybackHub.PlaybackCallback {


    public static String STREAM_URL_KEY = "streamURL";

    /**
     * Состояние воспроизведения
     */
    private int state;

    /**
     * Признак активного воспроизведения потока
     */
    private static boolean playing = false;

    /**
     * Признак, что сервис был запущен (startService)
     */
    private boolean started;

    /**
     * Проигрыватель
     */
    private PlaybackController player;

    /**
     * Отладочный тег лога
     */
    final String logTag = "SERVICE";

    /**
     * Обработчик изменения состояния телефона
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Последнее обработанное действие
     */
    private String lastAction = null;



    /**
     * Returned from onBind; PlayerBinder declares no members, so a bound client gets no methods
     * through it.
     */
    private PlayerBinder binder = new PlayerBinder();

    public class PlayerBinder extends Binder {
    }

    /**
     * Запросить остановку потока (посылка интента на сервис)
     */
    public static void requestStop(Context context) {
        // Each request method sends an explicit intent with startService, which creates the
        // service if needed and delivers the action to onStartCommand.
        Intent i = new Intent(context, PlayerService.class);
        i.setAction("com.zenrera.europaplustv.ACTION_PLAYBACK_STOP");
        context.startService(i);
    }

    /**
     * Сформировать сообщение в панели уведомлений
     */
    private void showNotification(String msg) {

        // Called for every state or title update, so it rebuilds the whole notification each time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name));

        // A null message is shown as empty text rather than passed to the builder.
        if (msg == null)
            msg = "";

        builder.setContentText(msg);

        // Pending Intent

        Intent resultIntent = new Intent(this, StartActivity.class);
        // ACTION_MAIN with the LAUNCHER category makes a tap on the notification open
        // StartActivity the way the launcher icon does.
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        builder.setContentIntent(pending);


        // Ongoing keeps the user from swiping the notification away while the service runs.
        builder.setOngoing(true);
        builder.setWhen(0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 is fixed, so each call replaces the same notification, and cancelNotification
        // removes it by that id.
        notificationManager.notify(1, builder.build());
    }

    /**
     * Признак активного воспроизведения потока
     */
    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Признак, что вызванное действие вызывает запуск воспроизведения
     */
    private boolean shouldPlay(Intent i) {

        // Only two cases start playback: RADIO_PLAY always, and RESUME only when the last handled
        // action was PAUSE. For example, PAUSE then RESUME gives true, while RADIO_PLAY then
        // RESUME gives false.
        boolean should = false;

        if (i != null) {

            String action = i.getAction();

            if (action != null) {
                if ("com.zenrera.europaplustv.ACTION_PLAYBACK_RADIO_PLAY".equals(action)) {
                    should = true;
                }
                // Если было воспроизведение, приостановленное паузой
                else if ("com.zenrera.europaplustv.ACTION_PLAYBACK_RESUME".equals(action) && "com.zenrera.europaplustv.ACTION_PLAYBACK_PAUSE".equals(lastAction)) {
                    should = true;
                }
            }
        }

        return  should;
    }

    /**
     * Приостановить воспроизведение потока
     */
    public static void requestPause(Context context) {
        Intent i = new Intent(context, PlayerService.class);
        i.setAction("com.zenrera.europaplustv.ACTION_PLAYBACK_PAUSE");
        context.startService(i);
    }

    /**
     * Возобновить воспроизведение потока
     */
    public static void requestResume(Context context) {
        Intent i = new Intent(context, PlayerService.class);
        i.setAction("com.zenrera.europaplustv.ACTION_PLAYBACK_RESUME");
        context.startService(i);
    }

    /**
     * Воспроизведение радио
     */
    public static void requestRadioPlay(Context context) {

        Intent i = new Intent(context, PlayerService.class);
        i.setAction("com.zenrera.europaplustv.ACTION_PLAYBACK_RADIO_PLAY");
        context.startService(i);
    }

    /**
     * Запросить аудио фокус у системы для воспроизведения аудио потока
     * @return true, если фокус получен
     */
    private boolean requestAudioFocus() {

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Запрашиваем аудио-фокус
        int result = 0;
        // Any exception leaves result at 0, which is not AUDIOFOCUS_REQUEST_GRANTED, so the method
        // logs an error and returns false.
        try {
            // Registers this service as the focus listener for the music stream, asking for
            // long-term gain.
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        catch (Exception e) {
        }

        boolean result_ = true;

        if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            Logger.error(logTag, "SRPlayerService: request audio focus error!");

            result_ = false;
        }

        return result_;
    }

    /**
     * Колбэк для получения состояния изменения фокуса воспроизведения аудио потока
     * @param focusChange изменение набора фокуса
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // The switch only logs; every change, including values not listed, is then forwarded to
        // PlaybackHub.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.debug(logTag, "SRPlayerService>>> focusChanged - AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.debug(logTag, "SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.debug(logTag, "SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger.debug(logTag, "SRPlayerService>>> focusChanged - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }

        PlaybackHub.notifyAudioFocusChange(focusChange);
    }

    /**
     * Убрать сообщение о процессе воспроизведения из панели уведомлений
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * "прицепить" обработчик состояния телефона
     */
    private void listenPhoneState() {

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // The listener is created once and reused, so repeated calls register the same object.
        if (phoneStateListener == null)
            phoneStateListener = new CallStateListener(this);

        // The listener is given this service; what it does on a call state change is defined in
        // CallStateListener.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Отсоединить обработчик состояния телефона
     */
    private void stopListeningPhoneState() {

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {

            // Failures are logged instead of thrown, so onDestroy still goes on to release the
            // player and cancel the notification.
            try {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            catch (NullPointerException e) {

                Logger.exception(logTag, "deattachPhoneStateListener error:", e);
            }
            catch (Exception e) {

                Logger.exception(logTag, "deattachPhoneStateListener error:", e);
            }
        }
    }

    /**
     * Разослать уведомление о смене состояния воспроизведения (STATE_CHANGED broadcast)
     */
    private void broadcastState() {
        // The current state goes out as the int extra "status"; this class sets 1 on create, 2
        // when connecting, 3 when connected, 5 when stopped and 6 on error.
        Intent bi = new Intent("com.zenrera.europaplustv.playerservice.STATE_CHANGED");
        bi.putExtra("status", state);
        sendBroadcast(bi);
    }

    /**
     * Начать воспроизведение
     * (вызывается после того, когда сервис был запущен)
     */
    private void play() {

        Logger.debug(logTag, "SRPlayerService: play");

        // The static flag backs isPlaying, and the same value is stored through Connection's
        // settings.
        playing = true;
        Connection.getSettings().setPlaying(true);

        // The result is not checked here; the stream is started whether or not focus was granted.
        requestAudioFocus();

        // A stored stream URL is played directly; without one, a fixed list of fallback addresses,
        // each passed through AppConfig.prepareUrl, goes to playUrls.
        String url = Connection.getSettings().getStreamUrl();

        if (url != null) {
            PlaybackEngine.getInstance().playUrl(url);
        }
        else {

            ArrayList<String> urls = new ArrayList<String>();
            urls.add(AppConfig.prepareUrl("http://live.stream-host.example/live/audio_main.sdp/playlist.m3u8"));
            urls.add(AppConfig.prepareUrl("http://live.stream-host.example/live/audio_main.sdp/playlist.m3u8"));
            urls.add(AppConfig.prepareUrl("http://live.stream-host.example/live/audio_main.sdp/playlist.m3u8"));

            PlaybackEngine.getInstance().playUrls(urls);
        }

        // Subscribing makes each composition change refresh the notification; stopPlayback removes
        // this same listener object.
        StreamManager.getInstance().addListener(playbackListener);
        // Выключаем таймер опроса названия воспроизводимых композиций
        StreamManager.getInstance().setTitlePollingEnabled(false);


        // Shows the current title at once instead of waiting for the first composition change.
        updateNotification();
    }
    
    /**
     * Обработчик изменений в менеджере потоков (нужен для обновления сведений на панели уведомлений)
     */
    private StreamManager.StreamListener playbackListener = new StreamManager.StreamListener() {

        @Override
        public void onCompositionChanged() {
            updateNotification();
        }
    };

    /**
     * Остановить процесс воспроизведения
     */
    private void stopPlayback() {

        Logger.debug(logTag, "SRPlayerService: stop");

        playing = false;
        Connection.getSettings().setPlaying(false);

        // остановлено
        state = 5;

        // The engine is stopped, and the stopped state broadcast, only when it has a current
        // source; the listener is removed and the notification cancelled in either case.
        if (PlaybackEngine.getInstance().getCurrentSource() != null) {
            PlaybackEngine.getInstance().stop();
            broadcastState();
        }

        StreamManager.getInstance().removeListener(playbackListener);
        cancelNotification();
    }

    /**
     * Обновить сведения на панели уведомлений
     */
    final void updateNotification() {

        // The current title from StreamManager becomes the notification text; a null title turns
        // into empty text in showNotification.
        String notificationMessage = StreamManager.getInstance().getCurrentTitle();
        showNotification(notificationMessage);
    }

    /**
     * Проигрыватель переходит в состояние Connecting
     */
    @Override
    public void onConnecting() {

        // Records the start of the connection attempt in epoch milliseconds.
        lastConnectTime = System.currentTimeMillis();


        Logger.info(logTag, "Playback>>> connecting");

        // соединение
        state = 2;
        // While connecting, the notification shows a fixed label; onConnected switches it back to
        // the current title.
        String notificationMessage = getString(R.string.label_playback_state_connecting);
        showNotification(notificationMessage);
        broadcastState();
    }

    /**
     * Время начала соединения
     */
    private long lastConnectTime = 0;

    /**
     * Проигрыватель переходит в состояние Connected
     */
    @Override
    public void onConnected() {

        // Called through PlaybackHub, which holds this service as its callback after onCreate.
        Logger.info(logTag, "Playback>>> connected");

        // соединено
        state = 3;

        broadcastState();

        updateNotification();
    }

    /**
     * В процессе воспроизведения произошла ошибка
     */
    @Override
    public void onError() {

        Logger.info(logTag, "Playback>>> error");

        // ошибка
        state = 6;

        broadcastState();
    }

    /**
     * Получить Биндер сервиса воспроизведения
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Колбэк создания сервиса
     */
    @Override
    public void onCreate() {

        // Registering with PlaybackHub routes the engine's connecting, connected and error events
        // to this instance.
        super.onCreate();

        Logger.debug(logTag, "SRPlayerService: create");

        // Регистрация колбэка проигрывателя
        PlaybackHub.setCallback(this);

        // The service starts in state 1 until a playback event or a stop changes it.
        started = false;
        // ожидание
        state = 1;

        // Подключить обработчик ожидания вызовов
        listenPhoneState();
    }

    /**
     * Колбэк уничтожения сервиса
     */
    @Override
    public void onDestroy() {

        // Tears down in reverse of onCreate: the phone listener is detached first, then the player
        // is released if set, then the notification is cancelled.
        super.onDestroy();

        Logger.debug(logTag, "SRPlayerService: destroy");

        // Отсоединить обработчик вызовов
        stopListeningPhoneState();

        // удаляем плеер
        if (player != null) {

            player.release();
            player = null;
        }

        cancelNotification();
    }

    /**
     * Колбэк вызова при помощи startService(Intent)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug(logTag, "PlayerService: start command");

        // Focus is requested before dispatch for the actions that start playback; play requests it
        // again.
        started = true;

        boolean handled = false;

        // Если процесс начался с намерения, подразумевающего запуск аудио потока
        if (shouldPlay(intent)) {
            requestAudioFocus();
        }

        if (intent != null) {

            String action = intent.getAction();

            Logger.debug(logTag, "PlayerService: start intent action: " + action);

            // Dispatch uses lastAction as a small state machine. For example, RADIO_PLAY plays and
            // stores RADIO_PLAY; PAUSE then stops the stream and stores PAUSE; RESUME plays again
            // and stores RESUME; a second RESUME is ignored because the last action is no longer
            // PAUSE. PAUSE stops the stream rather than holding it.
            if ("com.zenrera.europaplustv.ACTION_PLAYBACK_STOP".equals(action)) {

                // Намерение - остановить воспроизведение
                handled = true;
                stopPlayback();
            }
            else if ("com.zenrera.europaplustv.ACTION_PLAYBACK_RADIO_PLAY".equals(action)) {

                // Намерение - старт воспроизведения
                handled = true;
                play();
            }
            else if ("com.zenrera.europaplustv.ACTION_PLAYBACK_PAUSE".equals(action)) {

                // Если воспроизведение играло перед паузой
                if ("com.zenrera.europaplustv.ACTION_PLAYBACK_RADIO_PLAY".equals(lastAction) || "com.zenrera.europaplustv.ACTION_PLAYBACK_RESUME".equals(lastAction)) {

                    // Reached only after RADIO_PLAY or RESUME; otherwise handled stays false and
                    // lastAction keeps its old value, so a repeated PAUSE does nothing.
                    handled = true;
                    stopPlayback();
                }
            }
            else if ("com.zenrera.europaplustv.ACTION_PLAYBACK_RESUME".equals(action)) {

                // Если перед этим было поставлено на паузу воспроизведение
                if ("com.zenrera.europaplustv.ACTION_PLAYBACK_PAUSE".equals(lastAction)) {

                    handled = true;
                    play();
                }
            }
            else {
             // Другое намерение

                handled = true;
            }

            // Unknown actions are marked handled, so they also overwrite lastAction; PAUSE, then
            // an unknown action, then RESUME leaves the resume ignored.
            if (handled) {
                lastAction = action;
            }
        }
        else {

            // A null intent arrives when the system restarts this sticky service; playback comes
            // back only if the settings say it was playing and auto-resume is on.
            Logger.debug(logTag, "PlayerService: start intent not exist!");

            // Начать воспроизведение, если предпочтительно так

            if (Connection.getSettings().wasPlaying() && Connection.getSettings().isAutoResumeEnabled()) {

                Logger.debug(logTag, "PlayerService: play after recreate service!");

                playing = true;
                play();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed and then call
        // onStartCommand with a null intent, which the branch above handles.
        return START_STICKY;
    }

    /**
     * Колбэк отсоединения биндера
     */
    @Override
    public boolean onUnbind(Intent intent) {

        Logger.debug(logTag, "SRPlayerService: onUnbind");

        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }
}
