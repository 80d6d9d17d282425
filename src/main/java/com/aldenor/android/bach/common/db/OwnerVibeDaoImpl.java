/*
 * Stores and reads owner vibe rows and group-user link rows in a Room database, mapping each
 * OwnerVibe or GroupUserLinkEntity field to a numbered SQL parameter and reading columns back by
 * name. The constructor builds the insertion, deletion and update adapters and the shared delete
 * statements once, all tied to the same RoomDatabase, and the DAO methods reuse them. Each write
 * runs inside its own transaction that commits only when the statement finishes without throwing.
 * Video info is kept as JSON text through one VideoInfoConverter, used on the write and read paths
 * alike. Reads page backwards through ownerVibe by updateTime.
 */
package com.aldenor.android.bach.common.db;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.FileConverter;
import com.aldenor.android.bach.common.db.converter.QualityConverter;
import com.aldenor.android.bach.common.db.converter.VideoInfoConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the abstract OwnerVibeDao methods against __db. Each adapter and statement is created
 * once in the constructor and reused across calls, so the SQL text it holds must stay in step with
 * its bind method.
 */
public class OwnerVibeDaoImpl extends OwnerVibeDao {
    private final FileConverter trackListConverter;
    private final QualityConverter stringListConverter;
    private final RoomDatabase __db;
    /**
     * Uses INSERT OR REPLACE, so a row that conflicts with an existing key is replaced instead of
     * making the insert fail.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfOwnerVibe;
    private final android.arch.persistence.room.EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;
    /**
     * Both adapters find their target row by vibe_id alone.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOwnerVibe;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfOwnerVibe;
    /**
     * Shared statements are pooled by Room, so every acquire must be matched by a release, as
     * deleteLinks does in its finally block.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteLinks;
    private final android.arch.persistence.room.SharedSQLiteStatement __preparedStmtOfDeleteAllVibes;

    /**
     * Serialises video info on insert and update and parses it in getOwnerVibes, so both
     * directions share one converter instance.
     */
    private final VideoInfoConverter videoInfoConverter = new VideoInfoConverter();

    public OwnerVibeDaoImpl(RoomDatabase roomDatabase) {
        this.trackListConverter = new FileConverter();
        this.stringListConverter = new QualityConverter();
        this.__db = roomDatabase;
        this.__insertionAdapterOfOwnerVibe = new android.arch.persistence.room.EntityInsertionAdapter<OwnerVibe>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column order here defines the parameter numbers 1 to 14 used in bind, so
                // adding or moving a column means renumbering every bind call below.
                return "INSERT OR REPLACE INTO `ownerVibe`(`vibe_id`,`title`,`bgTrackStartTime`,`bgTrackDuration`,`countComment`,`countLiked`,`countShared`,`countPlayed`,`isLiked`,`shareUrl`,`videoInfo`,`ownerId`,`trackId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, OwnerVibe ownerVibe) {
                // SQLite has no boolean type, so isLiked is stored as 1 or 0; liked starts at 1
                // and drops to 0 when getMyVibeStat is false, and getOwnerVibes turns it back with
                // != 0.
                int liked = 1;
                if (ownerVibe.getVibeId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, ownerVibe.getVibeId());
                }
                if (ownerVibe.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, ownerVibe.getTitle());
                }
                stmt.bindLong(3, ownerVibe.getBgTrackStartTime());
                stmt.bindLong(4, ownerVibe.getBgTrackDuration());
                stmt.bindLong(5, ownerVibe.getCountComment());
                stmt.bindLong(6, ownerVibe.getCountLike());
                stmt.bindLong(7, ownerVibe.getCountShare());
                stmt.bindLong(8, ownerVibe.getCountPlay());
                if (!ownerVibe.getMyVibeStat()) {
                    liked = 0;
                }
                stmt.bindLong(9, liked);
                if (ownerVibe.getShareUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, ownerVibe.getShareUrl());
                }
                // A null JSON result is bound as SQL NULL rather than as a string.
                String videoInfoJson = OwnerVibeDaoImpl.this.videoInfoConverter.toJson(ownerVibe.getVideoInfo());
                if (videoInfoJson == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, videoInfoJson);
                }
                if (ownerVibe.getOwnerId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, ownerVibe.getOwnerId());
                }
                if (ownerVibe.getBgTrackId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, ownerVibe.getBgTrackId());
                }
                stmt.bindLong(14, ownerVibe.getUpdateTime());
            }
        };
        this.__insertionAdapterOfGroupUserLinkEntity = new android.arch.persistence.room.EntityInsertionAdapter<GroupUserLinkEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // Link rows are replaced on conflict as well, so inserting the same link twice
                // leaves one row with the newer createTime.
                return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, GroupUserLinkEntity groupUserLinkEntity) {
                // Null ids bind NULL, while the int and long fields are bound as they are.
                if (groupUserLinkEntity.getGroupId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, groupUserLinkEntity.getGroupId());
                }
                stmt.bindLong(2, groupUserLinkEntity.getGroupType());
                if (groupUserLinkEntity.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, groupUserLinkEntity.getUserId());
                }
                stmt.bindLong(4, groupUserLinkEntity.getLinkType());
                stmt.bindLong(5, groupUserLinkEntity.getCreateTime());
            }
        };
        this.__deletionAdapterOfOwnerVibe = new EntityDeletionOrUpdateAdapter<OwnerVibe>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the vibe id of the passed object is bound, so its other fields have no
                // effect on which row is deleted.
                return "DELETE FROM `ownerVibe` WHERE `vibe_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, OwnerVibe ownerVibe) {
                if (ownerVibe.getVibeId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, ownerVibe.getVibeId());
                }
            }
        };
        this.__updateAdapterOfOwnerVibe = new EntityDeletionOrUpdateAdapter<OwnerVibe>(roomDatabase) {
            @Override
            public String createQuery() {
                // Takes 15 parameters: the 14 SET values, then vibe_id again for WHERE. Both come
                // from getVibeId, so this update never moves a row to a new id; for id "a" it runs
                // SET vibe_id = 'a' ... WHERE vibe_id = 'a'.
                return "UPDATE OR ABORT `ownerVibe` SET `vibe_id` = ?,`title` = ?,`bgTrackStartTime` = ?,`bgTrackDuration` = ?,`countComment` = ?,`countLiked` = ?,`countShared` = ?,`countPlayed` = ?,`isLiked` = ?,`shareUrl` = ?,`videoInfo` = ?,`ownerId` = ?,`trackId` = ?,`updateTime` = ? WHERE `vibe_id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, OwnerVibe ownerVibe) {
                // The SET binding mirrors the insert adapter's binding step for step, so any
                // change to one must be copied to the other.
                int liked = 1;
                if (ownerVibe.getVibeId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, ownerVibe.getVibeId());
                }
                if (ownerVibe.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, ownerVibe.getTitle());
                }
                stmt.bindLong(3, ownerVibe.getBgTrackStartTime());
                stmt.bindLong(4, ownerVibe.getBgTrackDuration());
                stmt.bindLong(5, ownerVibe.getCountComment());
                stmt.bindLong(6, ownerVibe.getCountLike());
                stmt.bindLong(7, ownerVibe.getCountShare());
                stmt.bindLong(8, ownerVibe.getCountPlay());
                if (!ownerVibe.getMyVibeStat()) {
                    liked = 0;
                }
                stmt.bindLong(9, liked);
                if (ownerVibe.getShareUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, ownerVibe.getShareUrl());
                }
                String videoInfoJson = OwnerVibeDaoImpl.this.videoInfoConverter.toJson(ownerVibe.getVideoInfo());
                if (videoInfoJson == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, videoInfoJson);
                }
                if (ownerVibe.getOwnerId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, ownerVibe.getOwnerId());
                }
                if (ownerVibe.getBgTrackId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, ownerVibe.getBgTrackId());
                }
                stmt.bindLong(14, ownerVibe.getUpdateTime());
                // WHERE `vibe_id` = ?
                if (ownerVibe.getVibeId() == null) {
                    // Parameter 15 matches the same row the SET clause writes back, and if no row
                    // has this id nothing changes.
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, ownerVibe.getVibeId());
                }
            }
        };
        this.__preparedStmtOfDeleteLinks = new android.arch.persistence.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every link of one user that has the given link type and group type,
                // whatever its groupId.
                return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
            }
        };
        this.__preparedStmtOfDeleteAllVibes = new android.arch.persistence.room.SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Clears the whole ownerVibe table in a single statement.
                return "DELETE FROM ownerVibe";
            }
        };
    }

    @Override
    public void insertEntities(List<? extends OwnerVibe> list) {
        // The transaction makes the batch all-or-nothing: if the third item throws, endTransaction
        // runs without setTransactionSuccessful and the first two inserts are rolled back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfOwnerVibe.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Accepts any object but casts it, so a non-OwnerVibe argument throws ClassCastException
     * before any transaction is opened.
     */
    public long insertObject(Object ownerVibe) {
        return insert((OwnerVibe) ownerVibe);
    }

    public long insert(OwnerVibe ownerVibe) {
        this.__db.beginTransaction();
        try {
            // The id is read inside the transaction and returned only after it is marked
            // successful; endTransaction in the finally block then commits it.
            long id = this.__insertionAdapterOfOwnerVibe.insertAndReturnId(ownerVibe);
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> list) {
        this.__db.beginTransaction();
        try {
            // Returns one id per list element, in the order of the input list.
            List<Long> ids = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(list);
            this.__db.setTransactionSuccessful();
            return ids;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long insertLink(GroupUserLinkEntity groupUserLinkEntity) {
        this.__db.beginTransaction();
        try {
            long id = this.__insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(groupUserLinkEntity);
            this.__db.setTransactionSuccessful();
            return id;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same body as insertEntities, but typed for an exact List of OwnerVibe.
     */
    @Override
    public void insertOwnerVibes(List<OwnerVibe> list) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfOwnerVibe.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(OwnerVibe ownerVibe) {
        this.__db.beginTransaction();
        try {
            // handle returns how many rows the delete removed, so 0 means no row had this vibe id.
            int count = this.__deletionAdapterOfOwnerVibe.handle(ownerVibe) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(OwnerVibe ownerVibe) {
        this.__db.beginTransaction();
        try {
            // The count is the number of rows changed by the update, 0 when the vibe id is absent.
            int count = this.__updateAdapterOfOwnerVibe.handle(ownerVibe) + 0;
            this.__db.setTransactionSuccessful();
            return count;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteLinks(String userId, int linkType, int groupType) {
        // The statement is taken from the shared pool before the transaction opens and goes back
        // only after endTransaction, so it is released even when binding or execution throws.
        android.arch.persistence.db.SupportSQLiteStatement statement = this.__preparedStmtOfDeleteLinks.acquire();
        this.__db.beginTransaction();
        try {
            // Binding NULL makes the condition userId = NULL, which SQL never treats as true, so a
            // null userId deletes nothing.
            if (userId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, userId);
            }
            statement.bindLong(2, linkType);
            statement.bindLong(3, groupType);
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteLinks.release(statement);
        }
    }

    @Override
    public List<OwnerVibe> getOwnerVibes(long updateTime, int limit) {
        // Returns rows strictly older than updateTime, newest first, capped at limit. Example:
        // with rows at 800, 900, 950 and 1000, calling with 1000 and 2 gives 950 then 900, and
        // passing 900 next gives 800.
        android.arch.persistence.room.RoomSQLiteQuery query = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM ownerVibe WHERE updateTime < ? ORDER BY updateTime DESC LIMIT ?", 2);
        query.bindLong(1, updateTime);
        query.bindLong(2, limit);
        Cursor cursor = this.__db.query(query);
        try {
            // Column indices are looked up by name once before the loop, so table column order
            // does not matter; a missing column throws IllegalArgumentException.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("vibe_id");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("title");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("bgTrackStartTime");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("bgTrackDuration");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("countComment");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("countLiked");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("countShared");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("countPlayed");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("isLiked");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("shareUrl");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("videoInfo");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("ownerId");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("trackId");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("updateTime");
            // getCount is only used to size the list, which ends up with one entry per row.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                OwnerVibe ownerVibe = new OwnerVibe();
                ownerVibe.setVibeId(cursor.getString(columnIndexOrThrow));
                ownerVibe.setTitle(cursor.getString(columnIndexOrThrow2));
                ownerVibe.setBgTrackStartTime(cursor.getLong(columnIndexOrThrow3));
                ownerVibe.setBgTrackDuration(cursor.getLong(columnIndexOrThrow4));
                ownerVibe.setCountComment(cursor.getInt(columnIndexOrThrow5));
                ownerVibe.setCountLike(cursor.getInt(columnIndexOrThrow6));
                ownerVibe.setCountShare(cursor.getInt(columnIndexOrThrow7));
                ownerVibe.setCountPlay(cursor.getInt(columnIndexOrThrow8));
                // Reverses the 1 or 0 encoding used by both bind methods.
                ownerVibe.setMyVibeStat(cursor.getInt(columnIndexOrThrow9) != 0);
                ownerVibe.setShareUrl(cursor.getString(columnIndexOrThrow10));
                String string = cursor.getString(columnIndexOrThrow11);
                // The stored JSON may be NULL when the converter gave null on write, and is passed
                // to fromJson unchanged.
                ownerVibe.setVideoInfo(this.videoInfoConverter.fromJson(string));
                ownerVibe.setOwnerId(cursor.getString(columnIndexOrThrow12));
                ownerVibe.setBgTrackId(cursor.getString(columnIndexOrThrow13));
                ownerVibe.setUpdateTime(cursor.getLong(columnIndexOrThrow14));
                arrayList.add(ownerVibe);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query returned to Room's pool even if reading a row
            // throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
        // The SQL is built on each call because the IN list needs one placeholder per id. Example:
        // two ids give "... groupType = ? AND groupId IN (?,?)", with the ids bound at 4 and 5.
        StringBuilder builder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        builder.append("DELETE FROM group_user_link WHERE userId = ");
        builder.append("?");
        builder.append(" AND linkType = ");
        builder.append("?");
        builder.append(" AND groupType = ");
        builder.append("?");
        builder.append(" AND groupId IN (");
        // groupIds must not be null, since its size is read here before anything is bound.
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(builder, groupIds.size());
        builder.append(")");
        // Compiled directly from __db on every call instead of being drawn from a shared pool,
        // since its text changes with the list length.
        android.arch.persistence.db.SupportSQLiteStatement statement = this.__db.compileStatement(builder.toString());
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        statement.bindLong(2, linkType);
        statement.bindLong(3, groupType);
        // group ids are bound after the three fixed arguments
        int index = 4;
        // A null id binds NULL, which never equals any groupId under IN, so it removes nothing
        // while still using up its placeholder.
        for (String groupId : groupIds) {
            if (groupId == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, groupId);
            }
            index++;
        }
        // Only the execution runs inside the transaction; building and binding happen before it
        // opens.
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
