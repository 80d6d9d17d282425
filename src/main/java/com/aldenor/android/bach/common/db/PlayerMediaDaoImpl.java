/*
 * Moves media playback records and group-to-user link rows between Room's SQLite tables and entity
 * objects. The constructor builds one adapter or shared statement per write, each holding its SQL
 * and the order in which entity fields fill its numbered placeholders. The write methods wrap
 * these in a begin/success/end transaction and return any shared statement in a finally block.
 * Reads acquire a pooled RoomSQLiteQuery, map each cursor row through the same converters the
 * writes use, and release it; the two RxJava reads instead defer the query until subscription.
 * Column-to-field pairings are fixed by position, so bind code and read code must change together.
 */
package com.aldenor.android.bach.common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.BitRateInfoConverter;
import com.aldenor.android.bach.common.db.converter.FileConverter;
import com.aldenor.android.bach.common.db.converter.QualityConverter;
import com.aldenor.android.bach.common.db.converter.TagListConverter;
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DAO around one RoomDatabase. Every write method runs inside that database's transaction
 * calls. One converter instance of each kind is shared by all binds and reads, so a value written
 * and then read back passes through the same conversion pair.
 */
public class PlayerMediaDaoImpl extends PlayerMediaDao {
    private final RoomDatabase database;
    /**
     * Writes whole Media rows. Because the SQL uses OR REPLACE, a row whose key collides with an
     * existing row replaces that row instead of failing.
     */
    private final EntityInsertionAdapter mediaInsertionAdapter;
    /**
     * Writes group_user_link rows, also with OR REPLACE, so a link that collides with an existing
     * row's key overwrites it.
     */
    private final EntityInsertionAdapter groupLinkInsertionAdapter;
    /**
     * Keyed only by vid, as its WHERE clause shows; the other fields of the Media passed in play
     * no part.
     */
    private final EntityDeletionOrUpdateAdapter mediaDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter mediaUpdateAdapter;
    /**
     * Shared statements compile their SQL once and hand it out through acquire. A caller must
     * release what it acquired; otherwise the statement stays marked in use and later callers get
     * a newly compiled copy each time.
     */
    private final SharedSQLiteStatement deleteGroupLinksStatement;
    private final SharedSQLiteStatement deleteAllMediaStatement;
    private final SharedSQLiteStatement deleteMediaByIdStatement;
    private final SharedSQLiteStatement updateDownloadStatusStatement;
    private final SharedSQLiteStatement updateMediaFileStatement;
    /**
     * Converters turn non-primitive fields into column text and back. A field only survives a
     * round trip through this DAO if toName/fromName and toPath/fromPath undo each other.
     */
    private final QualityConverter qualityConverter = new QualityConverter();
    private final FileConverter fileConverter = new FileConverter();
    private final TagListConverter stringListConverter = new TagListConverter();
    private final UrlInfoConverter imageConverter = new UrlInfoConverter();
    private final BitRateInfoConverter bitrateConverter = new BitRateInfoConverter();

    /**
     * Only creates the adapter objects. Each one supplies its SQL through createQuery when it is
     * first used, so nothing is compiled here.
     */
    public PlayerMediaDaoImpl(RoomDatabase database) {
        this.database = database;
        this.mediaInsertionAdapter = new EntityInsertionAdapter<Media>(database) {
            @Override
            public String createQuery() {
                // Sixteen columns. Placeholder n matches the nth listed column, and bind below
                // must fill them in exactly this order.
                return "INSERT OR REPLACE INTO `player_media`(`vid`,`type`,`groupId`,`mediaId`,`playerVersion`,`authorization`,`urlPlayerInfo`,`updateTime`,`loadType`,`quality`,`downloadStatus`,`downloadProgress`,`downloadId`,`file`,`decryptKey`,`contentType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Media value) {
                if (value.getVid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getVid());
                }
                statement.bindLong(2, value.getInfoType());
                // The groupId column (slot 3) is filled from getTitle. The read methods use the
                // same pairing when they rebuild a Media.
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMediaId());
                }
                statement.bindLong(5, value.getPlayerVersion());
                if (value.getAuthorization() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getAuthorization());
                }
                if (value.getPlayerInfoUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getPlayerInfoUrl());
                }
                // updateTime is taken from getTimestamp. getRecentMedia pages on this column and
                // getCachedTracks orders by it.
                statement.bindLong(8, value.getTimestamp());
                // The loadType column takes getFileType. The cached-track queries keep only rows
                // where this value is 4 or higher.
                statement.bindLong(9, value.getFileType());
                // Quality is stored as the converter's name text. If the converter yields null,
                // SQL NULL is stored instead.
                String _tmp = PlayerMediaDaoImpl.this.qualityConverter.toName(value.getQuality());
                if (_tmp == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp);
                }
                // downloadStatus and downloadProgress come from getFileStatus and
                // getDownloadProgress. updateDownloadProgress later changes these same two columns
                // in place.
                statement.bindLong(11, value.getFileStatus());
                statement.bindLong(12, value.getDownloadProgress());
                // The downloadId column takes getFormat, and reads set it back through setFormat.
                statement.bindLong(13, value.getFormat());
                // The File is stored as the path text the converter returns. Whenever the
                // converter returns null, NULL is stored.
                String _tmp_1 = PlayerMediaDaoImpl.this.fileConverter.toPath(value.getFile());
                if (_tmp_1 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_1);
                }
                if (value.getDecryptKey() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getDecryptKey());
                }
                // The contentType column takes getLocalUrl.
                if (value.getLocalUrl() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getLocalUrl());
                }
            }
        };
        this.groupLinkInsertionAdapter = new EntityInsertionAdapter<GroupUserLinkEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GroupUserLinkEntity value) {
                if (value.getGroupId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getGroupId());
                }
                // groupType and linkType are plain ints bound as longs. deleteLinks and
                // deleteLinksByIds filter on these same columns.
                statement.bindLong(2, value.getGroupType());
                if (value.getUserId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUserId());
                }
                statement.bindLong(4, value.getLinkType());
                statement.bindLong(5, value.getCreateTime());
            }
        };
        // Deletes by vid alone. A Media whose vid is null binds NULL, which matches no row.
        this.mediaDeletionAdapter = new EntityDeletionOrUpdateAdapter<Media>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `player_media` WHERE `vid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Media value) {
                if (value.getVid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getVid());
                }
            }
        };
        // OR ABORT means a constraint conflict stops this statement and throws. Because the
        // exception skips setTransactionSuccessful in update, the whole transaction rolls back.
        this.mediaUpdateAdapter = new EntityDeletionOrUpdateAdapter<Media>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `player_media` SET `vid` = ?,`type` = ?,`groupId` = ?,`mediaId` = ?,`playerVersion` = ?,`authorization` = ?,`urlPlayerInfo` = ?,`updateTime` = ?,`loadType` = ?,`quality` = ?,`downloadStatus` = ?,`downloadProgress` = ?,`downloadId` = ?,`file` = ?,`decryptKey` = ?,`contentType` = ? WHERE `vid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Media value) {
                // Slots 1 to 16 repeat the insert binding order exactly, so the SET list stays
                // aligned with the insert adapter's column list.
                if (value.getVid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getVid());
                }
                statement.bindLong(2, value.getInfoType());
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMediaId());
                }
                statement.bindLong(5, value.getPlayerVersion());
                if (value.getAuthorization() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getAuthorization());
                }
                if (value.getPlayerInfoUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getPlayerInfoUrl());
                }
                statement.bindLong(8, value.getTimestamp());
                statement.bindLong(9, value.getFileType());
                String _tmp = PlayerMediaDaoImpl.this.qualityConverter.toName(value.getQuality());
                if (_tmp == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, _tmp);
                }
                statement.bindLong(11, value.getFileStatus());
                statement.bindLong(12, value.getDownloadProgress());
                statement.bindLong(13, value.getFormat());
                String _tmp_1 = PlayerMediaDaoImpl.this.fileConverter.toPath(value.getFile());
                if (_tmp_1 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, _tmp_1);
                }
                if (value.getDecryptKey() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getDecryptKey());
                }
                if (value.getLocalUrl() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getLocalUrl());
                }
                // Parameter 17 is the vid in the WHERE clause
                if (value.getVid() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getVid());
                }
            }
        };
        // Removes every link for one user that has the given link type and group type.
        // deleteLinksByIds applies the same three filters and also narrows by groupId.
        this.deleteGroupLinksStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
                return query;
            }
        };
        // Empties player_media. The group_user_link table is not touched.
        this.deleteAllMediaStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM player_media";
                return query;
            }
        };
        this.deleteMediaByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same effect as the delete adapter, but it takes a bare vid string instead of a
                // Media.
                String query = "DELETE FROM player_media WHERE vid = ?";
                return query;
            }
        };
        this.updateDownloadStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Changes only status and progress and leaves every other column of the row as
                // stored. Slot order is status, then progress, then vid.
                String query = "UPDATE player_media SET downloadStatus = ?,  downloadProgress=? where vid= ?";
                return query;
            }
        };
        this.updateMediaFileStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Slot order is file path, player info URL, downloadId, decryptKey, then vid for
                // the WHERE clause.
                String query = "UPDATE player_media SET file = ?,  urlPlayerInfo=?, downloadId=?, decryptKey =? where vid= ?";
                return query;
            }
        };
    }

    @Override
    public void insertEntities(List<? extends Media> entities) {
        // All entities go in one transaction, so an exception on any of them rolls back the whole
        // batch.
        this.database.beginTransaction();
        try {
            this.mediaInsertionAdapter.insert((Iterable) entities);
            // Marking success before endTransaction is what commits. If an exception skips this
            // line, endTransaction rolls the transaction back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(Media media) {
        this.database.beginTransaction();
        try {
            // Returns the SQLite rowid of the newly written row, including when it replaced an
            // older row.
            long _result = this.mediaInsertionAdapter.insertAndReturnId(media);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> groupUserLink) {
        this.database.beginTransaction();
        try {
            // Returns one rowid per input link, in input order.
            List _result = this.groupLinkInsertionAdapter.insertAndReturnIdsList(groupUserLink);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertLink(GroupUserLinkEntity groupUserLink) {
        this.database.beginTransaction();
        try {
            long _result = this.groupLinkInsertionAdapter.insertAndReturnId(groupUserLink);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(Media media) {
        this.database.beginTransaction();
        try {
            // handle returns the number of rows deleted, which is 0 when no row has that vid.
            int _total = 0 + this.mediaDeletionAdapter.handle(media);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(Media media) {
        this.database.beginTransaction();
        try {
            // Returns the number of rows changed, which is 0 when no row has this Media's vid.
            int _total = 0 + this.mediaUpdateAdapter.handle(media);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteLinks(String userId, int linkType, int groupType) {
        // The statement is acquired before the transaction and released after endTransaction in
        // the finally block, so it is freed even when execution throws.
        SupportSQLiteStatement _stmt = this.deleteGroupLinksStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null userId binds NULL. Since "userId = NULL" is never true in SQL, that call
            // deletes nothing.
            if (userId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, userId);
            }
            _stmt.bindLong(2, linkType);
            _stmt.bindLong(3, groupType);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteGroupLinksStatement.release(_stmt);
        }
    }

    @Override
    public int deleteMedia(String vid) {
        // Same acquire, transaction and release order as deleteLinks.
        SupportSQLiteStatement _stmt = this.deleteMediaByIdStatement.acquire();
        this.database.beginTransaction();
        try {
            int _result;
            // A null vid binds NULL and matches no row, so the method returns 0.
            if (vid == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, vid);
            }
            // Rows deleted: for example 1 for a stored vid, and 0 for an unknown or null one.
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteMediaByIdStatement.release(_stmt);
        }
    }

    @Override
    public int updateDownloadProgress(String vid, int downloadStatus, int downloadProgress) {
        SupportSQLiteStatement _stmt = this.updateDownloadStatusStatement.acquire();
        this.database.beginTransaction();
        try {
            // Binding follows the SQL order: status in slot 1, progress in slot 2, vid in slot 3.
            _stmt.bindLong(1, downloadStatus);
            _stmt.bindLong(2, downloadProgress);
            if (vid == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, vid);
            }
            // A result of 0 tells the caller that no row had this vid, so nothing was updated.
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateDownloadStatusStatement.release(_stmt);
        }
    }

    @Override
    public int updateMediaFile(String vid, File file, int downloadId, String playerInfoUrl, String decryptKey) {
        SupportSQLiteStatement _stmt = this.updateMediaFileStatement.acquire();
        this.database.beginTransaction();
        try {
            // The File goes through the same path converter as the insert adapter. Whatever the
            // converter returns null for is stored as NULL.
            String _tmp = this.fileConverter.toPath(file);
            if (_tmp == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, _tmp);
            }
            if (playerInfoUrl == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, playerInfoUrl);
            }
            // downloadId is bound as a long into the same column that the insert adapter fills
            // from getFormat.
            _stmt.bindLong(3, downloadId);
            if (decryptKey == null) {
                _stmt.bindNull(4);
            } else {
                _stmt.bindString(4, decryptKey);
            }
            if (vid == null) {
                _stmt.bindNull(5);
            } else {
                _stmt.bindString(5, vid);
            }
            int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateMediaFileStatement.release(_stmt);
        }
    }

    @Override
    public Media getMediaById(String vid) {
        // Only the first matching row is read. With no match, the method returns null.
        String _sql = "SELECT * FROM player_media WHERE vid =?";
        // Pooled query with one argument slot. The finally block releases it back to the pool
        // after closing the cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (vid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, vid);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are looked up by name once, before any row is read. A missing column
            // makes getColumnIndexOrThrow throw IllegalArgumentException.
            int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
            int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
            int _cursorIndexOfPlayerVersion = _cursor.getColumnIndexOrThrow("playerVersion");
            int _cursorIndexOfAuthorization = _cursor.getColumnIndexOrThrow("authorization");
            int _cursorIndexOfPlayerInfoUrl = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("updateTime");
            int _cursorIndexOfLoadType = _cursor.getColumnIndexOrThrow("loadType");
            int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
            int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("downloadProgress");
            int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
            int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
            int _cursorIndexOfDecryptKey = _cursor.getColumnIndexOrThrow("decryptKey");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
            Media _result = null;
            if (_cursor.moveToFirst()) {
                Media _item;
                _item = new Media();
                _item.setVid(_cursor.getString(_cursorIndexOfVid));
                _item.setInfoType(_cursor.getInt(_cursorIndexOfType));
                // The groupId column goes back into setTitle, which is the inverse of the insert
                // binding.
                _item.setTitle(_cursor.getString(_cursorIndexOfGroupId));
                _item.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
                _item.setPlayerVersion(_cursor.getInt(_cursorIndexOfPlayerVersion));
                _item.setAuthorization(_cursor.getString(_cursorIndexOfAuthorization));
                _item.setPlayerInfoUrl(_cursor.getString(_cursorIndexOfPlayerInfoUrl));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setFileType(_cursor.getInt(_cursorIndexOfLoadType));
                String _tmp = _cursor.getString(_cursorIndexOfQuality);
                // Quality text is turned back into a value by fromName. A NULL column hands null
                // to the converter.
                _item.setQuality(this.qualityConverter.fromName(_tmp));
                _item.setFileStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
                // downloadId is read into setFormat and contentType below into setLocalUrl,
                // mirroring slots 13 and 16 of the insert.
                _item.setFormat(_cursor.getInt(_cursorIndexOfDownloadId));
                String _tmp_1 = _cursor.getString(_cursorIndexOfFile);
                // The stored path text is turned back into a File by the converter.
                _item.setFile(this.fileConverter.fromPath(_tmp_1));
                _item.setDecryptKey(_cursor.getString(_cursorIndexOfDecryptKey));
                _item.setLocalUrl(_cursor.getString(_cursorIndexOfContentType));
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Maybe<List<Track>> getCachedTracks() {
        // Joins tracks to media rows whose groupId equals the track_id, keeps only type 1 rows
        // with loadType 4 or higher, and orders them by newest media updateTime. A track with
        // several matching media rows appears once per row.
        final String _sql = "SELECT t.* FROM track as t join player_media as p ON p.groupId == t.track_id WHERE p.loadType >= 4 AND p.type = 1 ORDER BY p.updateTime DESC";
        // Acquired once, when the Maybe is built, and reused by every subscription that runs call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Nothing is queried here. Maybe.fromCallable runs call on each subscription, on whatever
        // scheduler the subscriber uses. Because call never returns null, the Maybe always emits a
        // list, possibly empty, rather than completing empty.
        return Maybe.fromCallable(new Callable<List<Track>>() {
            @Override
            public List<Track> call() throws Exception {
                final Cursor _cursor = PlayerMediaDaoImpl.this.database.query(_statement);
                try {
                    int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
                    int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                    int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
                    int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
                    int _cursorIndexOfCountComment2 = _cursor.getColumnIndexOrThrow("countComments");
                    int _cursorIndexOfCountShared2 = _cursor.getColumnIndexOrThrow("countShared");
                    int _cursorIndexOfCountCollected2 = _cursor.getColumnIndexOrThrow("countCollected");
                    int _cursorIndexOfCountPlayed2 = _cursor.getColumnIndexOrThrow("countPlayed");
                    int _cursorIndexOfIsCollected2 = _cursor.getColumnIndexOrThrow("isCollected");
                    int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
                    int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
                    int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
                    int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
                    int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
                    int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
                    // The track's size column is read as a long into setSyncTime.
                    int _cursorIndexOfSyncTime = _cursor.getColumnIndexOrThrow("size");
                    int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
                    int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
                    int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
                    int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
                    // These names resolve against t.* only, so urlPlayerInfo here and updateTime
                    // below are track table columns, not player_media ones.
                    int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
                    // The column named from is read as an int into setState.
                    int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("from");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("updateTime");
                    // The list is presized to the cursor's row count, so adding every row needs no
                    // regrowth.
                    final List<Track> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Track _item;
                        _item = new Track();
                        _item.setTrackId(_cursor.getString(_cursorIndexOfTrackId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        String _tmp = _cursor.getString(_cursorIndexOfAlias);
                        // Alias text is parsed into a list by the tag converter.
                        _item.setAlias(PlayerMediaDaoImpl.this.stringListConverter.fromJson(_tmp));
                        _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                        _item.setTimePublished(_cursor.getLong(_cursorIndexOfTimePublished));
                        _item.setAlbumId(_cursor.getString(_cursorIndexOfAlbumId));
                        _item.setCountComment(_cursor.getInt(_cursorIndexOfCountComment2));
                        _item.setCountShared(_cursor.getInt(_cursorIndexOfCountShared2));
                        _item.setCountCollected(_cursor.getInt(_cursorIndexOfCountCollected2));
                        _item.setCountPlayed(_cursor.getInt(_cursorIndexOfCountPlayed2));
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCollected2);
                        // Booleans are stored as integers: 0 reads as false and any other value as
                        // true.
                        _item.setCollected(_tmp_1 != 0);
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsExplicit);
                        _item.setExplicit(_tmp_2 != 0);
                        _item.setVid(_cursor.getString(_cursorIndexOfVid));
                        _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
                        _item.setImmersionVid(_cursor.getString(_cursorIndexOfImmersionVid));
                        String _tmp_3 = _cursor.getString(_cursorIndexOfImmersionImage);
                        // Both image fields, immersionImage and defaultBgPic, are parsed by the
                        // same URL-info converter.
                        _item.setImmersionImage(PlayerMediaDaoImpl.this.imageConverter.fromJson(_tmp_3));
                        String _tmp_4 = _cursor.getString(_cursorIndexOfDefaultBgPic);
                        _item.setDefaultBgPic(PlayerMediaDaoImpl.this.imageConverter.fromJson(_tmp_4));
                        _item.setSyncTime(_cursor.getLong(_cursorIndexOfSyncTime));
                        String _tmp_5 = _cursor.getString(_cursorIndexOfQuality);
                        _item.setQuality(PlayerMediaDaoImpl.this.qualityConverter.fromName(_tmp_5));
                        String _tmp_6 = _cursor.getString(_cursorIndexOfHr);
                        // hr, mr and lr are each parsed from their own text column by the bitrate
                        // converter.
                        _item.setHr(PlayerMediaDaoImpl.this.bitrateConverter.fromJson(_tmp_6));
                        String _tmp_7 = _cursor.getString(_cursorIndexOfMr);
                        _item.setMr(PlayerMediaDaoImpl.this.bitrateConverter.fromJson(_tmp_7));
                        String _tmp_8 = _cursor.getString(_cursorIndexOfLr);
                        _item.setLr(PlayerMediaDaoImpl.this.bitrateConverter.fromJson(_tmp_8));
                        _item.setExtraInfo(_cursor.getString(_cursorIndexOfExtraInfo));
                        _item.setState(_cursor.getInt(_cursorIndexOfState));
                        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                        _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement is not released per call.
                    _cursor.close();
                }
            }

            // The query is released only once the callable itself is collected
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<Media> getRecentMedia(long updateTime, int limit) {
        // Pages backward in time. It returns rows strictly older than updateTime, newest first,
        // and at most limit of them. For example, updateTime 1000 with limit 20 returns up to 20
        // rows stamped 999 or lower; passing the last returned row's updateTime fetches the next
        // page.
        String _sql = "SELECT * FROM player_media WHERE updateTime < ? ORDER BY updateTime DESC LIMIT ?";
        // Two argument slots: slot 1 is the time bound and slot 2 is the limit.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, updateTime);
        _statement.bindLong(2, limit);
        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId");
            int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
            int _cursorIndexOfPlayerVersion = _cursor.getColumnIndexOrThrow("playerVersion");
            int _cursorIndexOfAuthorization = _cursor.getColumnIndexOrThrow("authorization");
            int _cursorIndexOfPlayerInfoUrl = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
            int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("updateTime");
            int _cursorIndexOfLoadType = _cursor.getColumnIndexOrThrow("loadType");
            int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloadStatus");
            int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("downloadProgress");
            int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("downloadId");
            int _cursorIndexOfFile = _cursor.getColumnIndexOrThrow("file");
            int _cursorIndexOfDecryptKey = _cursor.getColumnIndexOrThrow("decryptKey");
            int _cursorIndexOfContentType = _cursor.getColumnIndexOrThrow("contentType");
            List<Media> _result = new ArrayList<>(_cursor.getCount());
            // Unlike getMediaById, every row is mapped, using the same column-to-setter pairing.
            while (_cursor.moveToNext()) {
                Media _item;
                _item = new Media();
                _item.setVid(_cursor.getString(_cursorIndexOfVid));
                _item.setInfoType(_cursor.getInt(_cursorIndexOfType));
                _item.setTitle(_cursor.getString(_cursorIndexOfGroupId));
                _item.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
                _item.setPlayerVersion(_cursor.getInt(_cursorIndexOfPlayerVersion));
                _item.setAuthorization(_cursor.getString(_cursorIndexOfAuthorization));
                _item.setPlayerInfoUrl(_cursor.getString(_cursorIndexOfPlayerInfoUrl));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setFileType(_cursor.getInt(_cursorIndexOfLoadType));
                String _tmp = _cursor.getString(_cursorIndexOfQuality);
                _item.setQuality(this.qualityConverter.fromName(_tmp));
                _item.setFileStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
                _item.setFormat(_cursor.getInt(_cursorIndexOfDownloadId));
                String _tmp_1 = _cursor.getString(_cursorIndexOfFile);
                _item.setFile(this.fileConverter.fromPath(_tmp_1));
                _item.setDecryptKey(_cursor.getString(_cursorIndexOfDecryptKey));
                _item.setLocalUrl(_cursor.getString(_cursorIndexOfContentType));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed before the pooled query is released, matching getMediaById.
            _statement.release();
        }
    }

    @Override
    public Single<Integer> countCachedTracks() {
        // Counts over the same join and filters as getCachedTracks, so a track matched by several
        // media rows is counted once per row.
        final String _sql = "SELECT count(t.track_id) FROM track as t join player_media as p ON p.groupId == t.track_id WHERE p.loadType >= 4 AND p.type = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Single.fromCallable runs the query on each subscription. A thrown exception reaches the
        // subscriber as onError instead of escaping.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = PlayerMediaDaoImpl.this.database.query(_statement);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // Both a NULL first column and an empty cursor leave the result null.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    // A null result becomes EmptyResultSetException, whose message carries the
                    // SQL, so a Single never emits null.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // As in getCachedTracks, only the cursor is closed per call.
                    _cursor.close();
                }
            }

            // The query is released only once the callable itself is collected
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
        // The SQL is built on every call because the IN list grows with groupIds. With three ids,
        // the tail reads "groupId IN (?,?,?)".
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND linkType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupId IN (");
        // groupIds must be non-null because size() is called on it. An empty list adds no
        // placeholders inside the parentheses.
        int _inputSize = groupIds.size();
        // One placeholder per group id
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // Compiled fresh rather than taken from a shared statement, since the SQL text changes
        // with the list size.
        SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }
        _stmt.bindLong(2, linkType);
        _stmt.bindLong(3, groupType);
        // Group ids take slots from 4 upward, after the three fixed filters. Ids a, b and c bind
        // to slots 4, 5 and 6, and a null id binds NULL, which matches nothing.
        int _argIndex = 4;
        for (String _item : groupIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Building and binding happen before the transaction starts; only the execution runs
        // inside it.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
