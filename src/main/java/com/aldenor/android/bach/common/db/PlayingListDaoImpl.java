/*
 * Maps playing-list entries and group–user link rows between entity objects and SQLite tables
 * through Room's support statements. The constructor builds one reusable adapter or shared
 * statement per fixed SQL command, each holding its SQL text and a bind routine that copies entity
 * fields into positional parameters. The public write methods run the matching adapter inside a
 * database transaction that is marked successful only after the statement returns. Event data is
 * stored as JSON text by the converter and parsed back on reads. Deleting links by a list of group
 * ids builds its SQL per call, since the placeholder count depends on the list length.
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

import com.aldenor.android.bach.common.db.converter.AudioEventDataConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO whose write methods each open their own transaction; an exception skips
 * setTransactionSuccessful, so endTransaction rolls that work back.
 */
public class PlayingListDaoImpl extends PlayingListDao {
    /**
     * Shared by the insert, update and read paths so event data is serialized to and parsed from
     * the audioEventData column the same way.
     */
    private final AudioEventDataConverter converter;
    private final RoomDatabase database;
    private final EntityInsertionAdapter<GroupUserLinkEntity> groupUserLinkInsertionAdapter;
    private final EntityInsertionAdapter<PlayingListEntity> playingListInsertionAdapter;
    private final EntityDeletionOrUpdateAdapter<PlayingListEntity> playingListDeletionAdapter;
    private final EntityDeletionOrUpdateAdapter<PlayingListEntity> playingListUpdateAdapter;

    /**
     * Fixed-SQL statements are compiled once and reused through acquire and release; each acquire
     * is paired with a release in a finally block so later calls can reuse the same compiled
     * statement.
     */
    private final SharedSQLiteStatement deleteAllPlayingListStatement;
    private final SharedSQLiteStatement deleteGroupUserLinkStatement;

    public PlayingListDaoImpl(RoomDatabase database) {
        super();

        this.converter = new AudioEventDataConverter();

        this.database = database;
        // Binds id, JSON event data and add time to the three placeholders in column order; a null
        // id or a null JSON result is written as SQL NULL.
        this.playingListInsertionAdapter = new EntityInsertionAdapter<PlayingListEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts with an existing row's key or unique
                // constraint replace that row instead of failing.
                return "INSERT OR REPLACE INTO `playing_list`(`id`,`audioEventData`,`createTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayingListEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                String _tmp = converter.toJson(value.getEventData());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }

                // The entity's add time goes into the createTime column; getPlayingList reads it
                // back into the same property.
                stmt.bindLong(3, value.getAddTime());
            }
        };
        // Placeholders 1–5 take groupId, groupType, userId, linkType and createTime; the two
        // string fields become NULL when absent.
        this.groupUserLinkInsertionAdapter = new EntityInsertionAdapter<GroupUserLinkEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupUserLinkEntity value) {
                if (value.getGroupId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGroupId());
                }
                stmt.bindLong(2, value.getGroupType());
                if (value.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserId());
                }

                stmt.bindLong(4, value.getLinkType());
                stmt.bindLong(5, value.getCreateTime());
            }
        };
        // Deletes by id only; a null id binds NULL, and since id = NULL is never true in SQL,
        // nothing is removed and the count is 0.
        this.playingListDeletionAdapter = new EntityDeletionOrUpdateAdapter<PlayingListEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `playing_list` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayingListEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.playingListUpdateAdapter = new EntityDeletionOrUpdateAdapter<PlayingListEntity>(database) {
            @Override
            public String createQuery() {
                // The id is bound both in SET and in WHERE, so the row is found by the entity's
                // own id; OR ABORT makes a constraint violation throw and undo just this
                // statement.
                return "UPDATE OR ABORT `playing_list` SET `id` = ?,`audioEventData` = ?,`createTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayingListEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                String _tmp = converter.toJson(value.getEventData());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                stmt.bindLong(3, value.getAddTime());
                // Parameter 4 is the WHERE id; if no row has this id nothing changes and update
                // returns 0.
                if (value.getId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getId());
                }
            }
        };

        // Deletes every link of one user that has both the given link type and group type;
        // deleteLinks binds the parameters in that order.
        this.deleteGroupUserLinkStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String query =
                                "DELETE FROM group_user_link WHERE userId = ?"
                                        + " AND linkType = ?"
                                        + " AND groupType = ?";
                        return query;
                    }
                };
        // Has no parameters, so clearPlayingList executes it right after acquiring it.
        this.deleteAllPlayingListStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        final String query =
                                "DELETE FROM playing_list";
                        return query;
                    }
                };
    }

    @Override
    public void insertEntities(List<? extends PlayingListEntity> objList) {
        this.database.beginTransaction();

        try {
            // The whole list is written inside one transaction, so if any row fails none of them
            // is kept.
            this.playingListInsertionAdapter.insert((Iterable) objList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(PlayingListEntity obj) {
        this.database.beginTransaction();

        long id;
        try {
            // Returns the SQLite row id reported by the insert, not the entity's string id.
            id = this.playingListInsertionAdapter.insertAndReturnId(obj);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> objList) {
        List ids;
        this.database.beginTransaction();

        try {
            // One row id per link, in input order, with the whole batch in a single transaction.
            ids = this.groupUserLinkInsertionAdapter.insertAndReturnIdsList(objList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return ids;
    }

    @Override
    public long insertLink(GroupUserLinkEntity obj) {
        this.database.beginTransaction();

        long id;
        try {
            id = this.groupUserLinkInsertionAdapter.insertAndReturnId(obj);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return id;
    }

    @Override
    public int delete(PlayingListEntity obj) {
        this.database.beginTransaction();

        int count;
        try {
            // handle returns the number of rows the DELETE affected, so 0 means no row had this
            // id.
            count = 0 + this.playingListDeletionAdapter.handle(obj);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    @Override
    public int update(PlayingListEntity obj) {
        this.database.beginTransaction();

        int count;
        try {
            // Count of rows changed by the UPDATE; an OR ABORT failure propagates as an exception
            // after endTransaction runs without success.
            count = 0 + this.playingListUpdateAdapter.handle(obj);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return count;
    }

    @Override
    public void deleteLinks(String userId, int linkType, int groupType) {
        // Acquired before the transaction and released only after it ends, so this call's bound
        // values stay on the statement until execution is done.
        SupportSQLiteStatement stmt = this.deleteGroupUserLinkStatement.acquire();
        this.database.beginTransaction();
        try {
            // A null userId binds NULL, which no row matches under SQL comparison, so the call
            // then deletes nothing.
            if (userId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, userId);
            }
            stmt.bindLong(2, linkType);
            stmt.bindLong(3, groupType);
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteGroupUserLinkStatement.release(stmt);
        }
    }

    @Override
    public void clearPlayingList() {
        // Removes every row of playing_list in one statement; group_user_link rows are left
        // untouched.
        SupportSQLiteStatement stmt = this.deleteAllPlayingListStatement.acquire();
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllPlayingListStatement.release(stmt);
        }
    }

    /**
     * groupIds must be non-null since its size is read first. Example: with two group ids the SQL
     * ends "AND groupId IN (?,?)"; userId, linkType and groupType take parameters 1–3 and the ids
     * take 4 and 5.
     */
    @Override
    public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM group_user_link WHERE userId = ");
        builder.append("?");
        builder.append(" AND linkType = ");
        builder.append("?");
        builder.append(" AND groupType = ");
        builder.append("?");
        builder.append(" AND groupId IN (");
        int inputSize = groupIds.size();
        // Appends one comma-separated placeholder per group id, so the parameter count matches the
        // list and the ids are bound rather than written into the SQL text.
        StringUtil.appendPlaceholders(builder, inputSize);
        builder.append(")");
        String _query = builder.toString();
        // The statement is compiled before database.g(), so a failure while building or binding it
        // never reaches the transaction's finally block below.
        SupportSQLiteStatement _statement = this.database.compileStatement(_query);
        try {

        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }

        _argIndex = 2;
        _statement.bindLong(_argIndex, linkType);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupType);
        _argIndex = 4;

        // _argIndex starts at 4 because the first three parameters are taken; each id, null or
        // not, advances it by one to stay aligned with the placeholders.
        for(String _item : groupIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }

        // Only execution runs inside the transaction; a bind failure above skips it but the outer
        // finally still closes the statement.
        this.database.beginTransaction();

        try {
            _statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        } finally {
            // This per-call statement is closed whether execution succeeded or threw; unlike the
            // shared statements it is never reused.
            closeStatement(_statement);
        }

    }

    @Override
    public List<PlayingListEntity> getPlayingList() {
        // Pooled query with zero arguments; the release in the finally block returns it to the
        // pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM playing_list", 0);

        Cursor _cursor = this.database.query(_statement);
        List result;
        try {
            // Column positions are looked up once by name before the loop, and
            // getColumnIndexOrThrow throws if a column is missing.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfAudioEventData = _cursor.getColumnIndexOrThrow("audioEventData");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            // Sized to the cursor's row count, since each row yields exactly one entity.
            result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                PlayingListEntity _item = new PlayingListEntity();
                _item.setId(_cursor.getString(_cursorIndexOfId));
                String _tmp = _cursor.getString(_cursorIndexOfAudioEventData);
                // JSON text is turned back into event data by the same converter that wrote it.
                _item.setEventData(this.converter.fromJson(_tmp));
                _item.setAddTime(_cursor.getLong(_cursorIndexOfCreateTime));
                result.add(_item);
            }

        } finally {
            // The cursor is closed before the query is released, and both run even if reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    /**
     * Discards any IOException from close so it cannot replace an exception already thrown in the
     * caller's try block.
     */
    private static void closeStatement(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
        }
    }
}
