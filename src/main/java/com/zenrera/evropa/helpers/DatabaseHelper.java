/*
 * Wraps the app's Realm database as one shared default store. The constructor installs the default
 * configuration, and each static method then reaches the database through
 * Realm.getDefaultInstance(). Save methods write through three private helpers, each running one
 * synchronous transaction and closing its own instance. Some save methods first empty the table so
 * the new list replaces it; others upsert by primary key, so rows pile up across calls. Read
 * methods return live RealmResults or managed objects tied to the calling thread's instance, and
 * two delete methods run asynchronous transactions that return before the rows are gone.
 */
package com.zenrera.evropa.helpers;

import android.content.Context;
import android.util.Log;

import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.ClipType;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.database.FavoriteClip;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.database.Notification;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.entity.database.Schedule;
import com.zenrera.evropa.entity.database.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides CRUD operations for the database used in the app.
 */

public class DatabaseHelper {


    @SuppressWarnings("unused")
    private Context context;

    public DatabaseHelper(Context context) {
        this.context = context;

        // Realm.init must run before the configuration is built. Every static method assumes this
        // constructor has already run once, because getDefaultInstance needs the default
        // configuration set below.
        Realm.init(context);
        // deleteRealmIfMigrationNeeded means that when DATABASE_SCHEME_VERSION or the model
        // classes change without a migration, the whole database file is deleted and recreated
        // empty. All cached rows are lost then, including the saved user.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .name(Settings.DATABASE_NAME)
                .schemaVersion(Settings.DATABASE_SCHEME_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfig);
    }

    /**
     * Replaces all categories: the table is emptied in one transaction and the new list is written
     * in a second one. A reader running between the two sees no categories.
     */
    public static void saveVideoCategories(List<ClipType> clipTypes) {
        deleteVideoCategories();
        insertItems(clipTypes);
    }

    public static void deleteVideoCategories() {
        deleteTable(ClipType.class);
    }

    public static RealmResults<ClipType> getClipTypes() {
        // Live results ordered by the "order" field, smallest value first.
        return Realm.getDefaultInstance().where(ClipType.class).findAllSorted("order", Sort.ASCENDING);
    }

    public static ClipType getClipTypeById(long id) {
        return Realm.getDefaultInstance().where(ClipType.class).equalTo("id", id).findFirst();
    }

    public static void savePrograms(List<ProgramItem> programs) {
        deletePrograms();
        // ProgramItem has no primary key to upsert by: the emptied table takes plain inserts.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> r.copyToRealm(programs));
        } finally {
            realm.close();
        }
    }

    public static RealmResults<ProgramItem> getProgramItems() {
        return Realm.getDefaultInstance().where(ProgramItem.class).findAll();
    }

    public static String getCurrentProgramName() {
        String currentProgrammName = "";
        // startTimestamp is in seconds, so the current time in milliseconds is divided by 1000.
        // Only programs that started strictly before now are kept, sorted by start time ascending.
        // For example, with starts 100, 200 and 300 and now = 250, the rows are 100 and 200, and
        // the last one, 200, is the program on air.
        RealmResults<ProgramItem> programs = Realm.getDefaultInstance().where(ProgramItem.class).lessThan("startTimestamp", ((new Date()).getTime() / 1000)).findAllSorted("startTimestamp", Sort.ASCENDING);
        // If the table is empty or no program has started yet, the name stays an empty string.
        if (programs != null && !programs.isEmpty()) {
            ProgramItem checkItem = programs.last();
            currentProgrammName = checkItem.getTitle();
        }
        return currentProgrammName;
    }

    public static void deletePrograms() {
        deleteTable(ProgramItem.class);
    }

    /**
     * Every comment is tagged with its news, artist or clip id before insert so getComments can
     * filter on objectId; the list items are mutated in place.
     */
    public static void saveComments(List<Comment> comments, long objectId) {
        for (Comment comment : comments) {
            comment.setObjectId(objectId);
        }
        insertItems(comments);
    }

    public static RealmResults<Comment> getComments(long objectId) {
        // Only comments tagged with this objectId by saveComments match. They are sorted by id,
        // highest first.
        return Realm.getDefaultInstance().where(Comment.class).equalTo("objectId", objectId).findAllSorted("id", Sort.DESCENDING);
    }

    public static void deleteComments() {
        deleteTable(Comment.class);
    }

    public static long getCommentCount() {
        return Realm.getDefaultInstance().where(Comment.class).count();
    }

    /**
     * Upserts by primary key without clearing first, so messages accumulate across calls until
     * deleteChatMessages runs.
     */
    public static void saveChatMessages(List<ChatMessage> messages) {
        insertItems(messages);
    }

    public static RealmResults<ChatMessage> getChatMessages() {
        return Realm.getDefaultInstance().where(ChatMessage.class).findAllSorted("id", Sort.DESCENDING);
    }

    public static ChatMessage getFirstChatMessage() {
        // With a descending sort the first row has the highest id. first(null) returns null
        // instead of throwing when the table is empty.
        return Realm.getDefaultInstance().where(ChatMessage.class).findAllSorted("id", Sort.DESCENDING).first(null);
    }

    public static void deleteChatMessages() {
        deleteTable(ChatMessage.class);
    }

    public static void saveSchedulers(List<Schedule> schedulers) {
        // Clears the table and then inserts, so the stored schedules are exactly this list.
        deleteSchedulers();
        insertItems(schedulers);
    }

    public static List<Schedule> getSchedulers() {
        // RealmResults is itself an AbstractList, so it is returned directly. An empty ArrayList
        // is substituted only if the query yields null.
        AbstractList<Schedule> schedules = Realm.getDefaultInstance().where(Schedule.class).findAll();
        return schedules == null ? new ArrayList<>() : schedules;
    }

    public static void deleteSchedulers() {
        deleteTable(Schedule.class);
    }

    public static void saveNews(List<News> newsList) {
        insertItems(newsList);
    }

    public static RealmResults<News> getNews() {
        // Live results, most recently published first.
        return Realm.getDefaultInstance().where(News.class).findAllSorted("publishedAt", Sort.DESCENDING);
    }

    public static News getNewsById(long id) {
        return Realm.getDefaultInstance().where(News.class).equalTo("id", id).findFirst();
    }

    public static void deleteNews() {
        deleteTable(News.class);
    }

    public static long getNewsCount() {
        return Realm.getDefaultInstance().where(News.class).count();
    }

    public static void saveBanners(List<Banner> banners) {
        insertItems(banners);
    }

    public static Banner getBannerById(long bannerId) {
        return Realm.getDefaultInstance().where(Banner.class).equalTo("bannerId", bannerId).findFirst();
    }

    public static RealmResults<Banner> getCarouselBanners() {
        // Carousel banners are those whose string field "main" equals exactly "Y". Any other
        // value, including lowercase "y", is left out.
        return Realm.getDefaultInstance().where(Banner.class).equalTo("main", "Y").findAll();
    }

    public static void deleteBanners() {
        deleteTable(Banner.class);
    }

    public static void saveArtists(List<Artist> artists) {
        insertItems(artists);
    }

    public static long getArtistsCount() {
        return Realm.getDefaultInstance().where(Artist.class).count();
    }

    public static Artist getArtistById(long id) {
        return Realm.getDefaultInstance().where(Artist.class).equalTo("id", id).findFirst();
    }

    public static void deleteArtists() {
        deleteTable(Artist.class);
    }

    public static RealmResults<Artist> getArtists() {
        return Realm.getDefaultInstance().where(Artist.class).findAll();
    }

    public static void saveClips(List<Clip> clips) {
        insertItems(clips);
    }

    public static long getClipByTypeCount(long typeId) {
        return Realm.getDefaultInstance().where(Clip.class).equalTo("typeId", typeId).count();
    }

    public static Clip getClipById(long id) {
        return Realm.getDefaultInstance().where(Clip.class).equalTo("id", id).findFirst();
    }

    public static void deleteClips() {
        deleteTable(Clip.class);
    }

    public static void deleteClipsForType(long typeId) {
        Realm realmInstance = Realm.getDefaultInstance();
        // Runs on Realm's background thread and returns at once, so clips of this type may still
        // be present when the method returns. The query inside uses the transaction's own realm.
        realmInstance.executeTransactionAsync(realm -> {
            RealmResults<Clip> clipsToDelete = realm.where(Clip.class).equalTo("typeId", typeId).findAll();
            if (!clipsToDelete.isEmpty()) {
                boolean isDeletedAll = clipsToDelete.deleteAllFromRealm();
                Log.e("Hello", "deleted clips for type " + typeId + " - " + isDeletedAll);
            }
        });
    }

    public static RealmResults<Clip> getClipsByType(long typeId) {
        return Realm.getDefaultInstance().where(Clip.class).equalTo("typeId", typeId).findAllSorted("createdAt", Sort.DESCENDING);
    }

    public static RealmResults<FavoriteClip> getFavoriteClips() {
        return Realm.getDefaultInstance().where(FavoriteClip.class).findAllSorted("createdAt", Sort.DESCENDING);
    }

    public static void saveFavoriteClip(FavoriteClip clip) {
        insertItem(clip);
    }

    public static void deleteFavoriteClipById(long clipId) {
        // Checked synchronously first, so no async transaction starts for a clip that is not a
        // favorite. The transaction queries again because the row may have changed in the
        // meantime.
        if (isClipFavorite(clipId)) {
            Realm realmInstance = Realm.getDefaultInstance();
            realmInstance.executeTransactionAsync(realm -> {
                RealmResults<FavoriteClip> clipToDelete = realm.where(FavoriteClip.class).equalTo("id", clipId).findAll();
                if (!clipToDelete.isEmpty()) {
                    boolean isDeletedAll = clipToDelete.deleteAllFromRealm();
                    Log.e("Hello", "deleted favorite clip with id " + clipId + " - " + isDeletedAll);
                    // Writes the clip's own order back onto it. This is a write to the Clip row
                    // made in the same transaction as the favorite's delete.
                    Clip clip = getClipById(clipId);
                    if (clip != null && RealmObject.isValid(clip)) {
                        clip.setCurrentOrder(clip.getCurrentOrder());
                    }
                }
            });
        }
    }

    public static boolean isClipFavorite(long clipId) {
        // A favorite uses the same id as the clip it marks, so a nonzero count for that id means
        // the clip is a favorite.
        return Realm.getDefaultInstance().where(FavoriteClip.class).equalTo("id", clipId).count() != 0;
    }

    public static User getUser() {
        return Realm.getDefaultInstance().where(User.class).findFirst();
    }

    public static void saveUser(User user) {
        // Only one user row is kept. The table is cleared before the insert, so getUser's
        // findFirst returns this user.
        deleteTable(User.class);
        insertItem(user);
    }

    public static Notification getLastNotification() {
        // The count check avoids calling first(), which throws on empty results. Otherwise the row
        // with the highest NOTIFICATION_ID field is returned.
        return Realm.getDefaultInstance().where(Notification.class).count() == 0 ? null : Realm.getDefaultInstance().where(Notification.class).findAllSorted(Notification.NOTIFICATION_ID, Sort.DESCENDING).first();
    }

    public static void saveNotification(Notification notification) {
        insertItem(notification);
    }

    public static void saveNotifications(List<Notification> notifications) {
        // Replaces every notification. saveNotification, by contrast, adds or updates a single row
        // and keeps the rest.
        deleteTable(Notification.class);
        insertItems(notifications);
    }

    public static void deleteNotifications() {
        deleteTable(Notification.class);
    }

    public static void deleteUser() {
        deleteTable(User.class);
    }

    // Generic methods to avoid duplication
    private static <T extends RealmModel> void insertItems(List<T> items) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyToRealmOrUpdate needs a primary key on T: rows with an existing key are
            // overwritten and new keys are added. The whole list goes in one synchronous
            // transaction, so either every item is stored or none is.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(items));
        } finally {
            // Closing in finally releases this call's reference to the instance even when the
            // transaction throws. In that case the transaction has already rolled back.
            realm.close();
        }
    }

    private static <T extends RealmModel> void insertItem(T item) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(item));
        } finally {
            realm.close();
        }
    }

    private static <T extends RealmModel> void deleteTable(Class<T> clazz) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Removes every object of the class in one transaction. The schema itself stays.
            realm.executeTransaction(r -> r.delete(clazz));
        } finally {
            realm.close();
        }
    }
}
