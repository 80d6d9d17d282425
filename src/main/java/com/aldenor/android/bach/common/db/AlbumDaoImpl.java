/*
 * Stores and reads albums, album/artist pairs and user-to-group links in a Room-backed SQLite
 * database, implementing the abstract AlbumDao. The constructor builds one adapter per write
 * statement. Each adapter pairs fixed SQL with a bind method that maps entity getters to 1-based
 * placeholder positions. The write methods wrap those adapters in a begin, mark-successful, end
 * transaction, so a write that throws is rolled back. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, map each cursor row into a new Album by column name, and release the cursor and
 * query in finally. The two converter fields serve both writes and reads, so URL info and tags are
 * stored as JSON text and decoded again when read.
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
 * Concrete DAO whose methods all go through the single RoomDatabase passed to the constructor; no
 * method keeps results between calls.
 */
public class AlbumDaoImpl extends AlbumDao {

    /**
     * Database that every statement and query runs against; it also supplies the transactions each
     * write opens and closes.
     */
    private final RoomDatabase __db;
    /**
     * Writes a whole Album row with INSERT OR REPLACE; both insertEntities and insert use it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAlbum;
    /**
     * Writes group_user_link rows for insertLinks and insertLink.
     */
    private final EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;
    /**
     * Writes album_artist pairs for insertAlbumLinks.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAlbumArtist;
    /**
     * Deletes by album_id only; the other Album fields play no part in matching.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlbum;
    /**
     * Rewrites all fifteen columns of the row whose album_id equals the entity's.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlbum;
    /**
     * Reusable delete statement for deleteLinks; it must be released after each use so the next
     * call can acquire it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteLinks;
    /**
     * Turns Album.urlPic into the JSON text held in the urlPic column and back; the same instance
     * serves the adapters' bind methods and both readers.
     */
    private final UrlInfoConverter urlConverter = new UrlInfoConverter();
    private final TagListConverter tagsConverter = new TagListConverter();
    
    /**
     * Builds each write adapter around db; each adapter's createQuery column list and bind method
     * must agree on order, because placeholders are filled by position.
     */
    public AlbumDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfAlbum = new EntityInsertionAdapter<Album>(db) {
            @Override
            public String createQuery() {
                // On a conflict with an existing row's unique or primary key, SQLite removes that
                // row and inserts this one, so re-inserting an album overwrites every column
                // instead of failing.
                return "INSERT OR REPLACE INTO `album`(`album_id`,`name`,`type`,`subType`,`intro`,`company`,`countTracks`,`urlPic`,`timePublished`,`tags`,`countComment`,`countCollected`,`countShared`,`isCollected`,`shareUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Album entity) {
                if (entity.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAlbumId());
                }
                if (entity.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getName());
                }
                if (entity.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getType());
                }
                if (entity.getSubType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getSubType());
                }
                if (entity.getIntro() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getIntro());
                }
                if (entity.getCompany() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getCompany());
                }
                // Counts and the publish time are primitives, so they are bound directly without a
                // null check.
                stmt.bindLong(7, (long) entity.getCountTracks());
                // urlPic is stored as JSON text; when the converter returns null, the column gets
                // NULL.
                String _tmp = AlbumDaoImpl.this.urlConverter.toJson(entity.getUrlPic());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                stmt.bindLong(9, entity.getTimePublished());
                String _tmp_1 = AlbumDaoImpl.this.tagsConverter.toJson(entity.getTags());
                if (_tmp_1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_1);
                }
                stmt.bindLong(11, (long) entity.getCountComment());
                stmt.bindLong(12, entity.getCountCollected());
                stmt.bindLong(13, (long) entity.getCountShared());
                // The boolean is stored as 1 or 0; the readers below treat any non-zero value as
                // true.
                stmt.bindLong(14, entity.getCollected()?1:0);
                if (entity.getShareUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getShareUrl());
                }
            }
        };
        this.__insertionAdapterOfGroupUserLinkEntity = new EntityInsertionAdapter<GroupUserLinkEntity>(db) {
            @Override
            public String createQuery() {
                // A link that conflicts on a key replaces the old row, so its createTime is
                // rewritten too, which can change its place in getUserAlbumsByLink's newest-first
                // order.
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
        this.__insertionAdapterOfAlbumArtist = new EntityInsertionAdapter<AlbumArtist>(db) {
            @Override
            public String createQuery() {
                // A conflicting pair replaces the existing row instead of raising an error.
                return "INSERT OR REPLACE INTO `album_artist`(`album_id`,`artist_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AlbumArtist entity) {
                if (entity.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAlbumId());
                }
                if (entity.getArtistId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getArtistId());
                }
            }
        };
        this.__deletionAdapterOfAlbum = new EntityDeletionOrUpdateAdapter<Album>(db) {
            @Override
            public String createQuery() {
                // Only album_id is bound, so an Album with just its id set is enough to delete the
                // row; a null id binds NULL, and `= NULL` matches no row.
                return "DELETE FROM `album` WHERE `album_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Album entity) {
                if (entity.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAlbumId());
                }
            }
        };
        this.__updateAdapterOfAlbum = new EntityDeletionOrUpdateAdapter<Album>(db) {
            @Override
            public String createQuery() {
                // album_id appears both in SET and in WHERE with the same value, so the update
                // keys on the entity's id and never changes it. OR ABORT makes a constraint
                // violation fail the statement rather than replace rows.
                return "UPDATE OR ABORT `album` SET `album_id` = ?,`name` = ?,`type` = ?,`subType` = ?,`intro` = ?,`company` = ?,`countTracks` = ?,`urlPic` = ?,`timePublished` = ?,`tags` = ?,`countComment` = ?,`countCollected` = ?,`countShared` = ?,`isCollected` = ?,`shareUrl` = ? WHERE `album_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Album entity) {
                if (entity.getAlbumId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAlbumId());
                }
                if (entity.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getName());
                }
                if (entity.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getType());
                }
                if (entity.getSubType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getSubType());
                }
                if (entity.getIntro() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getIntro());
                }
                if (entity.getCompany() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getCompany());
                }
                stmt.bindLong(7, (long) entity.getCountTracks());
                String _tmp = AlbumDaoImpl.this.urlConverter.toJson(entity.getUrlPic());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                stmt.bindLong(9, entity.getTimePublished());
                String _tmp_1 = AlbumDaoImpl.this.tagsConverter.toJson(entity.getTags());
                if (_tmp_1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, _tmp_1);
                }
                stmt.bindLong(11, (long) entity.getCountComment());
                stmt.bindLong(12, entity.getCountCollected());
                stmt.bindLong(13, (long) entity.getCountShared());
                stmt.bindLong(14, entity.getCollected()?1:0);
                if (entity.getShareUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getShareUrl());
                }
                // Placeholder 16 is the WHERE argument; with a null id nothing matches and handle
                // reports 0 rows.
                if (entity.getAlbumId() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, entity.getAlbumId());
                }
            }
        };
        this.__preparedStmtOfDeleteLinks = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // groupType is a parameter here, unlike getUserAlbumsByLink, which fixes it in its
                // SQL.
                return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
            }
        };
    }

    @Override
    public void insertEntities(List<? extends Album> list) {
        // The whole list is written in one transaction. If any row throws, endTransaction runs
        // without setTransactionSuccessful and none of the rows are kept.
        __db.beginTransaction();
        try {
            this.__insertionAdapterOfAlbum.insert((Iterable) list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(Album album) {
        __db.beginTransaction();
        long result;
        try {
            // Returns the SQLite row id of the inserted or replacing row, not the album_id string.
            result = this.__insertionAdapterOfAlbum.insertAndReturnId(album);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> list) {
        __db.beginTransaction();
        List result;
        try {
            // Returns one row id per link, in the order the list is iterated.
            result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public long insertLink(GroupUserLinkEntity groupUserLinkEntity) {
        __db.beginTransaction();
        long result;
        try {
            result = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(groupUserLinkEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public List<Long> insertAlbumLinks(ArrayList<AlbumArtist> albums) {
        __db.beginTransaction();
        List result;
        try {
            // Takes an ArrayList, as the abstract signature requires; row ids come back in the
            // same order as the input.
            result = this.__insertionAdapterOfAlbumArtist.insertAndReturnIdsList(albums);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public int delete(Album album) {
        int result = 0;
        __db.beginTransaction();
        try {
            // handle returns how many rows the DELETE removed, 0 when no row has that id.
            result = this.__deletionAdapterOfAlbum.handle(album) + 0;
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public int update(Album album) {
        int result = 0;
        __db.beginTransaction();
        try {
            // The count is 0 when no stored row has the entity's album_id; nothing is inserted in
            // that case.
            result = this.__updateAdapterOfAlbum.handle(album) + 0;
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return result;
    }

    @Override
    public void deleteLinks(String userId, int linkType, int groupType) {
        // The statement is acquired before the transaction and released only after endTransaction,
        // in finally, so it goes back to the shared slot even when executeUpdateDelete throws.
        SupportSQLiteStatement stmt = this.__preparedStmtOfDeleteLinks.acquire();
        __db.beginTransaction();
        try {
            if (userId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, userId);
            }
            stmt.bindLong(2, (long) linkType);
            stmt.bindLong(3, (long) groupType);
            // Removes every link of this user that has both the given linkType and groupType;
            // unlike deleteLinksByIds, it does not filter by group id.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteLinks.release(stmt);
        }
    }

    @Override
    public Album getAlbumById(String albumId) {
        Album _result;
        // LIMIT 1 plus moveToFirst means at most one row is read. A null albumId binds NULL, which
        // matches nothing, so the method returns null.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM album WHERE album_id = ? LIMIT 1", 1);
        if (albumId == null) {
            _sql.bindNull(1);
        } else {
            _sql.bindString(1, (String) albumId);
        }
        Cursor _cursor = this.__db.query(_sql);
        try {
            // Column indexes are looked up by name once, before any row is read, so a missing
            // column throws IllegalArgumentException even when the result is empty.
            int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfSubType = _cursor.getColumnIndexOrThrow("subType");
            int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
            int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
            int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
            int _cursorIndexOfUrlPic = _cursor.getColumnIndexOrThrow("urlPic");
            int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
            int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            int _cursorIndexOfCountComment = _cursor.getColumnIndexOrThrow("countComment");
            int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
            int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
            int _cursorIndexOfCollected = _cursor.getColumnIndexOrThrow("isCollected");
            int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
            if (_cursor.moveToFirst()) {
                Album _tmpAlbum = new Album();
                _tmpAlbum.setAlbumId(_cursor.getString(_cursorIndexOfAlbumId));
                _tmpAlbum.setName(_cursor.getString(_cursorIndexOfName));
                _tmpAlbum.setType(_cursor.getString(_cursorIndexOfType));
                _tmpAlbum.setSubType(_cursor.getString(_cursorIndexOfSubType));
                _tmpAlbum.setIntro(_cursor.getString(_cursorIndexOfIntro));
                _tmpAlbum.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _tmpAlbum.setCountTracks(_cursor.getInt(_cursorIndexOfCountTracks));
                String _tmp = _cursor.getString(_cursorIndexOfUrlPic);
                // JSON text from the column goes back through the same converter used when
                // binding, so urlPic is written and read in one format.
                _tmpAlbum.setUrlPic(this.urlConverter.fromJson(_tmp));
                _tmpAlbum.setTimePublished(_cursor.getLong(_cursorIndexOfTimePublished));
                String _tmp_1 = _cursor.getString(_cursorIndexOfTags);
                _tmpAlbum.setTags(this.tagsConverter.fromJson(_tmp_1));
                _tmpAlbum.setCountComment(_cursor.getInt(_cursorIndexOfCountComment));
                _tmpAlbum.setCountCollected(_cursor.getLong(_cursorIndexOfCountCollected));
                _tmpAlbum.setCountShared(_cursor.getInt(_cursorIndexOfCountShared));
                // Any non-zero stored value reads as collected; insert and update only ever write
                // 1 or 0.
                boolean _tmpIsCollected = _cursor.getInt(_cursorIndexOfCollected) != 0;
                _tmpAlbum.setCollected(_tmpIsCollected);
                _tmpAlbum.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
                _result = _tmpAlbum;
            } else {
                // When no row matches, the method returns null rather than throwing, so callers
                // must check for null.
                _result = null;
            }
        } finally {
            // Closing the cursor and releasing the pooled query happen even if mapping a row
            // throws.
            _cursor.close();
            _sql.release();
        }
        return _result;
    }

    @Override
    public List<Album> getUserAlbumsByLink(String uid, int linkType) {
        // The WHERE conditions on c make the LEFT JOIN keep only albums that have a matching link,
        // so albums without one are never returned. groupType is fixed to 2 here. Newest links
        // come first: for one uid and linkType, an album linked at createTime 200 comes before one
        // linked at 100.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT t.* FROM album AS t LEFT JOIN group_user_link as c ON t.album_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=2 ORDER BY c.createTime DESC", 2);
        if (uid == null) {
            _sql.bindNull(1);
        } else {
            _sql.bindString(1, uid);
        }
        _sql.bindLong(2, (long) linkType);
        Cursor _cursor = this.__db.query(_sql);
        try {
            int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfSubType = _cursor.getColumnIndexOrThrow("subType");
            int _cursorIndexOfIntro = _cursor.getColumnIndexOrThrow("intro");
            int _cursorIndexOfCompany = _cursor.getColumnIndexOrThrow("company");
            int _cursorIndexOfCountTracks = _cursor.getColumnIndexOrThrow("countTracks");
            int _cursorIndexOfUrlPic = _cursor.getColumnIndexOrThrow("urlPic");
            int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
            int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            int _cursorIndexOfCountComment = _cursor.getColumnIndexOrThrow("countComment");
            int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
            int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
            int _cursorIndexOfCollected = _cursor.getColumnIndexOrThrow("isCollected");
            int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
            // The list is sized from the row count so it need not grow. An empty result returns an
            // empty list, never null.
            List<Album> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                boolean _tmpCollected = false;
                Album _item = new Album();
                _item.setAlbumId(_cursor.getString(_cursorIndexOfAlbumId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setType(_cursor.getString(_cursorIndexOfType));
                _item.setSubType(_cursor.getString(_cursorIndexOfSubType));
                _item.setIntro(_cursor.getString(_cursorIndexOfIntro));
                _item.setCompany(_cursor.getString(_cursorIndexOfCompany));
                _item.setCountTracks(_cursor.getInt(_cursorIndexOfCountTracks));
                String _tmp = _cursor.getString(_cursorIndexOfUrlPic);
                _item.setUrlPic(this.urlConverter.fromJson(_tmp));
                _item.setTimePublished(_cursor.getLong(_cursorIndexOfTimePublished));
                _item.setTags(this.tagsConverter.fromJson(_cursor.getString(_cursorIndexOfTags)));
                _item.setCountComment(_cursor.getInt(_cursorIndexOfCountComment));
                _item.setCountCollected(_cursor.getLong(_cursorIndexOfCountCollected));
                _item.setCountShared(_cursor.getInt(_cursorIndexOfCountShared));
                // Same rule as getAlbumById: non-zero means collected.
                if (_cursor.getInt(_cursorIndexOfCollected) != 0) {
                    _tmpCollected = true;
                } else {
                    _tmpCollected = false;
                }
                _item.setCollected(_tmpCollected);
                _item.setShareUrl(_cursor.getString(_cursorIndexOfShareUrl));
                _result.add(_item);
            }
            // Returning inside try still runs finally, so the cursor and query are freed before
            // the caller gets the list.
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public void deleteLinksByIds(List<String> list, String uid, int linkType, int groupType) {
        // SQL is built on each call because the IN list needs one placeholder per id. For two ids
        // the text ends in `groupId IN (?,?)`; uid is bound at 1, linkType at 2, groupType at 3,
        // and the ids at 4 and 5.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND linkType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupId IN (");
        // list.size() is read here, so a null list throws NullPointerException before any SQL is
        // compiled.
        StringUtil.appendPlaceholders(_stringBuilder, list.size());
        _stringBuilder.append(")");
        SupportSQLiteStatement _stmt = this.__db.compileStatement(_stringBuilder.toString());
        if (uid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, (String) uid);
        }
        _stmt.bindLong(2, (long) linkType);
        _stmt.bindLong(3, (long) groupType);
        // Group ids are bound after the three fixed arguments.
        int _argIndex = 4;
        // Each id is bound in list order. A null id is bound as NULL, which no IN comparison
        // matches.
        for (String item : list) {
            if (item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, (String) item);
            }
            _argIndex++;
        }
        // Binding happens outside the transaction; only the delete itself runs inside it, and it
        // is rolled back if it throws.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
