/*
 * Stores artists and their user links in Room. The four adapters built in the constructor run the
 * artist and link writes, and each public write opens its own transaction, so
 * setTransactionSuccessful is skipped on an exception and endTransaction rolls the work back. The
 * insert and update adapters share bindArtist, so their column positions stay in step. The three
 * artist reads all pass through readArtists, which maps rows by column name and turns the JSON
 * text columns back into objects with the same converters the writes use.
 */
package com.aldenor.android.bach.common.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.TagListConverter;
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the artist table and the artist links in group_user_link, in the form of the other
 * DAO implementations of this database.
 */
public class ArtistDaoImpl extends ArtistDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfArtistEntity;
    private final EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfArtistEntity;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfArtistEntity;
    /**
     * Compiled once and pooled, so each call must bind all three parameters again and release the
     * statement when done.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLinks;
    /**
     * Both converters are created by field initializers, which run before the constructor body, so
     * they are set before any adapter binds a row.
     */
    private final UrlInfoConverter urlConverter = new UrlInfoConverter();
    private final TagListConverter tagsConverter = new TagListConverter();

    public ArtistDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfArtistEntity = new EntityInsertionAdapter<ArtistEntity>(db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites the whole row that has the same artist_id, so an
                // insert of a known artist replaces all twelve columns instead of merging them.
                return "INSERT OR REPLACE INTO `artist`(`artist_id`,`name`,`alias`,`briefIntro`,`countTracks`,`countAlbums`,`countSingles`,`countCollected`,`countShared`,`urlPic`,`coverUrlPic`,`isCollected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArtistEntity entity) {
                bindArtist(stmt, entity);
            }
        };
        this.__insertionAdapterOfGroupUserLinkEntity = new EntityInsertionAdapter<GroupUserLinkEntity>(db) {
            @Override
            public String createQuery() {
                // A null groupId or userId is stored as NULL; the numeric columns are always
                // bound.
                return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupUserLinkEntity entity) {
                if (entity.getGroupId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getGroupId());
                }
                stmt.bindLong(2, (long) entity.getGroupType());
                if (entity.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getUserId());
                }
                stmt.bindLong(4, (long) entity.getLinkType());
                stmt.bindLong(5, entity.getCreateTime());
            }
        };
        this.__deletionAdapterOfArtistEntity = new EntityDeletionOrUpdateAdapter<ArtistEntity>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `artist` WHERE `artist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArtistEntity entity) {
                stmt.bindString(1, entity.getId());
            }
        };
        this.__updateAdapterOfArtistEntity = new EntityDeletionOrUpdateAdapter<ArtistEntity>(db) {
            @Override
            public String createQuery() {
                // The same id is bound as the new value and as the WHERE key, so this never moves
                // a row to a different id; if no row has that id, nothing changes and the call
                // returns 0.
                return "UPDATE OR ABORT `artist` SET `artist_id` = ?,`name` = ?,`alias` = ?,`briefIntro` = ?,`countTracks` = ?,`countAlbums` = ?,`countSingles` = ?,`countCollected` = ?,`countShared` = ?,`urlPic` = ?,`coverUrlPic` = ?,`isCollected` = ? WHERE `artist_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ArtistEntity entity) {
                bindArtist(stmt, entity);
                // bindArtist fills positions 1 to 12, so the WHERE key goes at position 13.
                stmt.bindString(13, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteLinks = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
            }
        };
    }

    /**
     * Positions must follow the column order of the INSERT and UPDATE texts; the alias list and
     * both picture URLs are stored as JSON text, and collected is stored as 1 or 0.
     */
    private void bindArtist(SupportSQLiteStatement stmt, ArtistEntity entity) {
        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, tagsConverter.toJson(entity.getAlias()));
        stmt.bindString(4, entity.getBriefIntro());
        stmt.bindLong(5, (long) entity.getCountTracks());
        stmt.bindLong(6, (long) entity.getCountAlbums());
        stmt.bindLong(7, (long) entity.getCountSingles());
        stmt.bindLong(8, (long) entity.getCountCollected());
        stmt.bindLong(9, (long) entity.getCountShared());
        stmt.bindString(10, urlConverter.toJson(entity.getPicUrl()));
        stmt.bindString(11, urlConverter.toJson(entity.getCoverUrl()));
        stmt.bindLong(12, entity.getCollected() ? 1 : 0);
    }

    @Override
    public void insertEntities(List<? extends ArtistEntity> list) {
        __db.beginTransaction();
        try {
            // The cast to raw Iterable lets the wildcard list reach the adapter; the whole list is
            // written in one transaction, so a failing row keeps none of them.
            this.__insertionAdapterOfArtistEntity.insert((Iterable) list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(ArtistEntity artist) {
        __db.beginTransaction();
        try {
            long result = this.__insertionAdapterOfArtistEntity.insertAndReturnId(artist);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> list) {
        __db.beginTransaction();
        try {
            // The returned row ids follow the order of the input list.
            List<Long> result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(list);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insertLink(GroupUserLinkEntity link) {
        __db.beginTransaction();
        try {
            long result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(link);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(ArtistEntity artist) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted, which is 0 when no artist has this id.
            int result = this.__deletionAdapterOfArtistEntity.handle(artist);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(ArtistEntity artist) {
        __db.beginTransaction();
        try {
            int result = this.__updateAdapterOfArtistEntity.handle(artist);
            __db.setTransactionSuccessful();
            return result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteLinks(String uid, int linkType, int groupType) {
        // Release sits in finally after endTransaction, so the pooled statement goes back even
        // when the delete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteLinks.acquire();
        __db.beginTransaction();
        try {
            stmt.bindString(1, uid);
            stmt.bindLong(2, (long) linkType);
            stmt.bindLong(3, (long) groupType);
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteLinks.release(stmt);
        }
    }

    @Override
    public void deleteLinksByIds(List<String> ids, String uid, int linkType, int groupType) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ? AND groupId IN (");
        // The placeholder count follows the list size, so the SQL text changes per call and is
        // compiled here instead of shared. For example, three ids give "IN (?,?,?)", bound at
        // positions 4, 5 and 6; an empty list gives "IN ()", which SQLite treats as false, so
        // nothing is deleted.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        SupportSQLiteStatement stmt = __db.compileStatement(_stringBuilder.toString());
        stmt.bindString(1, uid);
        stmt.bindLong(2, (long) linkType);
        stmt.bindLong(3, (long) groupType);
        // Group ids are bound after the three fixed parameters.
        int _argIndex = 4;
        for (String id : ids) {
            stmt.bindString(_argIndex++, id);
        }
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ArtistEntity getArtistById(String id) {
        // Only the first row is read; with no match the list is empty and the method returns null.
        List<ArtistEntity> result = queryArtists("SELECT * FROM artist WHERE artist_id = ? LIMIT 1", id);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public List<ArtistEntity> getAlbumArtists(String id) {
        // The WHERE on t.album_id drops rows with no join match, so only artists linked to this
        // album come back.
        return queryArtists("SELECT a.* FROM artist as a LEFT JOIN album_artist as t ON a.artist_id = t.artist_id WHERE t.album_id = ?", id);
    }

    @Override
    public List<ArtistEntity> getTrackArtists(String id) {
        // SELECT * also returns the track_artist columns, but readArtists looks columns up by
        // name, so the extra ones are ignored; artists come back in descending artist_id order.
        return queryArtists("SELECT * FROM artist AS a LEFT JOIN track_artist as t ON a.artist_id = t.artistId WHERE t.trackId = ? ORDER BY a.artist_id DESC", id);
    }

    @Override
    public List<ArtistEntity> getUserArtistsByLink(String uid, int linkType) {
        // Only links with groupType 1 are read, and the newest link, by createTime, comes first.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT t.* FROM artist AS t LEFT JOIN group_user_link as c ON t.artist_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=1 ORDER BY c.createTime DESC", 2);
        _sql.bindString(1, uid);
        _sql.bindLong(2, (long) linkType);
        return readArtists(_sql);
    }

    /**
     * Serves only queries with exactly one placeholder, which is bound to id.
     */
    private List<ArtistEntity> queryArtists(String query, String id) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire(query, 1);
        _sql.bindString(1, id);
        return readArtists(_sql);
    }

    /**
     * Always returns a list, empty when no row matches, and never null.
     */
    private List<ArtistEntity> readArtists(RoomSQLiteQuery _sql) {
        Cursor _cursor = this.__db.query(_sql);
        try {
            List<ArtistEntity> _result = new ArrayList<ArtistEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ArtistEntity _item = new ArtistEntity();
                // A missing column makes getColumnIndexOrThrow throw; the finally block still
                // closes the cursor and releases the query.
                _item.setId(_cursor.getString(_cursor.getColumnIndexOrThrow("artist_id")));
                _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
                _item.setAlias(tagsConverter.fromJson(_cursor.getString(_cursor.getColumnIndexOrThrow("alias"))));
                _item.setBriefIntro(_cursor.getString(_cursor.getColumnIndexOrThrow("briefIntro")));
                _item.setCountTracks(_cursor.getInt(_cursor.getColumnIndexOrThrow("countTracks")));
                _item.setCountAlbums(_cursor.getInt(_cursor.getColumnIndexOrThrow("countAlbums")));
                _item.setCountSingles(_cursor.getInt(_cursor.getColumnIndexOrThrow("countSingles")));
                _item.setCountCollected(_cursor.getInt(_cursor.getColumnIndexOrThrow("countCollected")));
                _item.setCountShared(_cursor.getInt(_cursor.getColumnIndexOrThrow("countShared")));
                _item.setPicUrl(urlConverter.fromJson(_cursor.getString(_cursor.getColumnIndexOrThrow("urlPic"))));
                _item.setCoverUrl(urlConverter.fromJson(_cursor.getString(_cursor.getColumnIndexOrThrow("coverUrlPic"))));
                // Any nonzero value reads as collected, matching the 1 or 0 that bindArtist
                // writes.
                _item.setCollected(_cursor.getInt(_cursor.getColumnIndexOrThrow("isCollected")) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released; after release the query
            // must not be used again.
            _cursor.close();
            _sql.release();
        }
    }
}
