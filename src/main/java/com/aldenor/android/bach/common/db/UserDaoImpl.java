/*
 * Stores and reads users and the rows that tie a userId to a groupId in the SQLite tables `user`
 * and `group_user_link`, through Room. The constructor builds one statement helper per write
 * against the shared RoomDatabase. Every write method wraps its single statement in
 * beginTransaction, setTransactionSuccessful and endTransaction, so an exception rolls the write
 * back. Avatar and background URLs are stored as JSON text through UrlInfoConverter, and the
 * account source as an integer through the User converter; getUserById reverses both conversions.
 * Shared statements are acquired and released on each call, while the IN-list deletion compiles a
 * fresh statement sized to its argument list.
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

import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;
import com.aldenor.android.bach.common.info.UrlInfo;

import java.io.IOException;
import java.util.List;

public class UserDaoImpl extends UserDao {
    /**
     * One instance of each converter is created with the object and reused by every bind and read
     * path below.
     */
    private final UrlInfoConverter __urlInfoConverter = new UrlInfoConverter();
    private final User.UserAccountSourceConverter __userAccountSourceConverter = new User.UserAccountSourceConverter();
    /**
     * Every adapter and shared statement is created against this database, and every transaction
     * in the class begins and ends on it.
     */
    private final RoomDatabase __db;
    /**
     * Writes a User with INSERT OR REPLACE, so a row clashing with an existing key replaces it
     * instead of failing; insert and insertEntities use it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUser;
    private final EntityInsertionAdapter __insertionAdapterOfGroupUserLinkEntity;
    /**
     * Binds the same sixteen columns as __insertionAdapterOfUser but uses INSERT OR ABORT, so a
     * clashing key throws a constraint exception; only insertUser uses it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUser_1;
    /**
     * Deletes by uid alone; only the id of the passed User is read.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUser;
    /**
     * These statements are compiled once and shared across calls through acquire and release; each
     * call binds its own parameters.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteUserLinks;
    private final SharedSQLiteStatement __preparedStmtOfUpdateNickname;
    private final SharedSQLiteStatement __preparedStmtOfUpdateAvatarUrl;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRecentlyPlayed;

    /**
     * All SQL is fixed here for the life of this object; the bind methods must keep their
     * parameter indices in step with the column lists below.
     */
    public UserDaoImpl(RoomDatabase database) {
        __db = database;
        __insertionAdapterOfUser = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // The column order fixes the indices used in bind: 1 is uid, 6 and 7 are the JSON
                // URL columns, 11 is the account source and 12 to 16 are the counts.
                return "INSERT OR REPLACE INTO `user`(`uid`,`shortId`,`nickname`,`uniqueName`,`birthday`,`avatarUrl`,`backgroundUrl`,`gender`,`signature`,`region`,`userSource`,`countRecentlyPlayed`,`countTrackCollection`,`countAlbumCollection`,`countArtistCollection`,`countPlaylistCollection`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // A string getter that returns null binds SQL NULL, because bindString does not
                // take null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getShortId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getShortId());
                }

                if (value.getNickname() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNickname());
                }

                if (value.getUniqueName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUniqueName());
                }

                if (value.getBirthday() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBirthday());
                }

                // The URL objects become JSON text through the converter; when it returns null the
                // column is stored as NULL.
                String _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getAvatarUrl());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }

                _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getUrlBackground());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }

                if (value.getGender() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getGender());
                }

                if (value.getSignature() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSignature());
                }

                if (value.getRegion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getRegion());
                }

                // The account source is stored as the integer the converter returns, and the five
                // counts are bound as numbers with no null check.
                stmt.bindLong(11, UserDaoImpl.this.__userAccountSourceConverter.fromUserAccountSource(value.getUserSource()));
                stmt.bindLong(12, value.getCountRecentlyPlayed());
                stmt.bindLong(13, value.getCountTrackCollection());
                stmt.bindLong(14, value.getCountAlbumCollection());
                stmt.bindLong(15, value.getCountArtistCollection());
                stmt.bindLong(16, value.getCountPlaylistCollection());
            }
        };
        __insertionAdapterOfGroupUserLinkEntity = new EntityInsertionAdapter<GroupUserLinkEntity>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a link clashing with an existing row on a unique key replaces
                // that row rather than failing.
                return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GroupUserLinkEntity value) {
                if (value.getGroupId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGroupId());
                }

                // groupType, linkType and createTime bind as numbers, so only groupId and userId
                // can be NULL.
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
        __insertionAdapterOfUser_1 = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // Only the conflict clause differs from the REPLACE adapter; the bind body below
                // repeats the same sixteen positions.
                return "INSERT OR ABORT INTO `user`(`uid`,`shortId`,`nickname`,`uniqueName`,`birthday`,`avatarUrl`,`backgroundUrl`,`gender`,`signature`,`region`,`userSource`,`countRecentlyPlayed`,`countTrackCollection`,`countAlbumCollection`,`countArtistCollection`,`countPlaylistCollection`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getShortId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getShortId());
                }

                if (value.getNickname() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNickname());
                }

                if (value.getUniqueName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUniqueName());
                }

                if (value.getBirthday() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBirthday());
                }

                String _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getAvatarUrl());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }

                _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getUrlBackground());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }

                if (value.getGender() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getGender());
                }

                if (value.getSignature() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSignature());
                }

                if (value.getRegion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getRegion());
                }

                stmt.bindLong(11, UserDaoImpl.this.__userAccountSourceConverter.fromUserAccountSource(value.getUserSource()));
                stmt.bindLong(12, value.getCountRecentlyPlayed());
                stmt.bindLong(13, value.getCountTrackCollection());
                stmt.bindLong(14, value.getCountAlbumCollection());
                stmt.bindLong(15, value.getCountArtistCollection());
                stmt.bindLong(16, value.getCountPlaylistCollection());
            }
        };
        __deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                // A null id binds NULL, and `uid` = NULL is never true in SQL, so nothing is
                // deleted and handle returns 0.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

            }
        };
        __updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(database) {
            @Override
            public String createQuery() {
                // Parameters 1 to 16 set every column, uid included, and parameter 17 is the WHERE
                // key; binding the same id to both leaves the key unchanged.
                return "UPDATE OR ABORT `user` SET `uid` = ?,`shortId` = ?,`nickname` = ?,`uniqueName` = ?,`birthday` = ?,`avatarUrl` = ?,`backgroundUrl` = ?,`gender` = ?,`signature` = ?,`region` = ?,`userSource` = ?,`countRecentlyPlayed` = ?,`countTrackCollection` = ?,`countAlbumCollection` = ?,`countArtistCollection` = ?,`countPlaylistCollection` = ? WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, User value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }

                if (value.getShortId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getShortId());
                }

                if (value.getNickname() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNickname());
                }

                if (value.getUniqueName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUniqueName());
                }

                if (value.getBirthday() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBirthday());
                }

                String _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getAvatarUrl());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }

                _tmp = UserDaoImpl.this.__urlInfoConverter.toJson(value.getUrlBackground());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }

                if (value.getGender() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getGender());
                }

                if (value.getSignature() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getSignature());
                }

                if (value.getRegion() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getRegion());
                }

                stmt.bindLong(11, UserDaoImpl.this.__userAccountSourceConverter.fromUserAccountSource(value.getUserSource()));
                stmt.bindLong(12, value.getCountRecentlyPlayed());
                stmt.bindLong(13, value.getCountTrackCollection());
                stmt.bindLong(14, value.getCountAlbumCollection());
                stmt.bindLong(15, value.getCountArtistCollection());
                stmt.bindLong(16, value.getCountPlaylistCollection());
                // A User whose id is null or not in the table matches no row here, so the update
                // reports 0 rows.
                if (value.getId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getId());
                }

            }
        };
        __preparedStmtOfDeleteUserLinks = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every link of one user with the given linkType and groupType, whatever
                // the group id.
                return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
            }
        };
        __preparedStmtOfUpdateNickname = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET `nickname` = ? WHERE uid = ?";
            }
        };
        __preparedStmtOfUpdateAvatarUrl = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The new value is the JSON text that updateAvatarUrl gets from the converter, the
                // same form the insert adapters write.
                return "UPDATE user SET `avatarUrl` = ? WHERE uid = ?";
            }
        };
        __preparedStmtOfUpdateRecentlyPlayed = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE user SET `countRecentlyPlayed` = ? WHERE uid = ?";
            }
        };
    }

    @Override
    public void insertEntities(List<? extends User> users) {
        // One transaction covers the whole list, so if any insert throws, endTransaction rolls
        // back the users already written.
        __db.beginTransaction();

        try {
            // Uses the REPLACE adapter, so users already in the table are overwritten rather than
            // rejected.
            __insertionAdapterOfUser.insert(users);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

    }

    @Override
    public long insert(User user) {
        __db.beginTransaction();

        long _insertedId;
        try {
            // The id is copied out only after setTransactionSuccessful; if the insert throws, the
            // exception propagates after the rollback and nothing is returned.
            long _result = __insertionAdapterOfUser.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            _insertedId = _result;
        } finally {
            __db.endTransaction();
        }

        return _insertedId;
    }

    @Override
    public List<Long> insertLinks(List<GroupUserLinkEntity> links) {
        __db.beginTransaction();

        List<Long> _insertedIds;
        try {
            // One row id comes back per element, in the order of links.
            List<Long> _result = __insertionAdapterOfGroupUserLinkEntity.insertAndReturnIdsList(links);
            __db.setTransactionSuccessful();
            _insertedIds = _result;
        } finally {
            __db.endTransaction();
        }

        return _insertedIds;
    }

    @Override
    public long insertLink(GroupUserLinkEntity entity) {
        __db.beginTransaction();

        long _insertedId;
        try {
            long _result = __insertionAdapterOfGroupUserLinkEntity.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            _insertedId = _result;
        } finally {
            __db.endTransaction();
        }

        return _insertedId;
    }

    /**
     * Unlike insert, this uses the ABORT adapter, so a clashing key throws a constraint exception
     * and the transaction is rolled back.
     */
    @Override
    public long insertUser(User user) {
        __db.beginTransaction();

        long _insertedId;
        try {
            long _result = __insertionAdapterOfUser_1.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            _insertedId = _result;
        } finally {
            __db.endTransaction();
        }

        return _insertedId;
    }

    @Override
    public int delete(User user) {
        __db.beginTransaction();

        int _total;
        try {
            // handle returns how many rows the DELETE changed, added to a running total that
            // starts at 0.
            _total = 0 + __deletionAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

        return _total;
    }

    @Override
    public int update(User user) {
        __db.beginTransaction();

        int _total;
        try {
            _total = 0 + __updateAdapterOfUser.handle(user);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

        return _total;
    }

    @Override
    public void deleteLinks(String userId, int linkType, int groupType) {
        // acquire hands out the shared compiled statement for this query, and release in the
        // finally block returns it even when execution throws.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserLinks.acquire();
        __db.beginTransaction();

        try {
            if (userId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, userId);
            }

            // Indices follow the query text: 1 is userId, 2 is linkType, 3 is groupType.
            _stmt.bindLong(2, linkType);
            _stmt.bindLong(3, groupType);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUserLinks.release(_stmt);
        }

    }

    @Override
    public int updateNickname(String uid, String nickname) {
        SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNickname.acquire();
        __db.beginTransaction();

        int _affectedRows;
        try {
            // The SQL sets nickname before it names uid, so nickname binds at 1 and uid at 2, the
            // reverse of the method's parameter order.
            if (nickname == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, nickname);
            }

            if (uid == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, uid);
            }

            // The result is the number of rows changed; 0 means no user has this uid, which is
            // always the case for a null uid.
            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            _affectedRows = _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNickname.release(_stmt);
        }

        return _affectedRows;
    }

    @Override
    public int updateAvatarUrl(String uid, UrlInfo url) {
        SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatarUrl.acquire();
        __db.beginTransaction();

        int _affectedRows;
        try {
            // Encoding here matches the insert adapters, so getUserById can decode the value
            // through fromJson.
            String _tmp = this.__urlInfoConverter.toJson(url);
            if (_tmp == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, _tmp);
            }

            if (uid == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, uid);
            }

            int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            _affectedRows = _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAvatarUrl.release(_stmt);
        }

        return _affectedRows;
    }

    @Override
    public User getUserById(String userId) {
        // RoomSQLiteQuery.acquire takes a pooled query with room for one argument; release in the
        // finally block gives it back.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE uid = ?", 1);
        if (userId == null) {
            _sql.bindNull(1);
        } else {
            _sql.bindString(1, userId);
        }

        // This read runs outside any explicit transaction.
        Cursor _cursor = __db.query(_sql);

        User _user;
        try {
            // Columns are found by name, so the order SELECT * returns them in does not matter; a
            // column missing from the result makes getColumnIndexOrThrow throw.
            int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            int _cursorIndexOfShortId = _cursor.getColumnIndexOrThrow("shortId");
            int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            int _cursorIndexOfUniqueName = _cursor.getColumnIndexOrThrow("uniqueName");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfAvatarUrl = _cursor.getColumnIndexOrThrow("avatarUrl");
            int _cursorIndexOfBackgroundUrl = _cursor.getColumnIndexOrThrow("backgroundUrl");
            int _cursorIndexOfGender = _cursor.getColumnIndexOrThrow("gender");
            int _cursorIndexOfSignature = _cursor.getColumnIndexOrThrow("signature");
            int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
            int _cursorIndexOfUserSource = _cursor.getColumnIndexOrThrow("userSource");
            int _cursorIndexOfCountRecentlyPlayed = _cursor.getColumnIndexOrThrow("countRecentlyPlayed");
            int _cursorIndexOfCountTrackCollection = _cursor.getColumnIndexOrThrow("countTrackCollection");
            int _cursorIndexOfCountAlbumCollection = _cursor.getColumnIndexOrThrow("countAlbumCollection");
            int _cursorIndexOfCountArtistCollection = _cursor.getColumnIndexOrThrow("countArtistCollection");
            int _cursorIndexOfCountPlaylistCollection = _cursor.getColumnIndexOrThrow("countPlaylistCollection");
            User _result = null;
            // Only the first row is read; when no row matches, moveToFirst is false and the method
            // returns null.
            if (_cursor.moveToFirst()) {
                _result = new User();
                _result.setId(_cursor.getString(_cursorIndexOfUid));
                _result.setShortId(_cursor.getString(_cursorIndexOfShortId));
                _result.setNickname(_cursor.getString(_cursorIndexOfNickname));
                _result.setUniqueName(_cursor.getString(_cursorIndexOfUniqueName));
                _result.setBirthday(_cursor.getString(_cursorIndexOfBirthday));
                // The stored JSON is decoded back into UrlInfo; for a NULL column getString gives
                // null, which goes to fromJson as it is.
                String _tmp = _cursor.getString(_cursorIndexOfAvatarUrl);
                _result.setAvatarUrl(this.__urlInfoConverter.fromJson(_tmp));
                _tmp = _cursor.getString(_cursorIndexOfBackgroundUrl);
                _result.setUrlBackground(this.__urlInfoConverter.fromJson(_tmp));
                _result.setGender(_cursor.getString(_cursorIndexOfGender));
                _result.setSignature(_cursor.getString(_cursorIndexOfSignature));
                _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
                // The stored integer is mapped back to the account source, the reverse of
                // fromUserAccountSource in the bind methods.
                int _tmpUserSource = _cursor.getInt(_cursorIndexOfUserSource);
                _result.setUserSource(this.__userAccountSourceConverter.toUserAccountSource(_tmpUserSource));
                _result.setCountRecentlyPlayed(_cursor.getInt(_cursorIndexOfCountRecentlyPlayed));
                _result.setCountTrackCollection(_cursor.getInt(_cursorIndexOfCountTrackCollection));
                _result.setCountAlbumCollection(_cursor.getInt(_cursorIndexOfCountAlbumCollection));
                _result.setCountArtistCollection(_cursor.getInt(_cursorIndexOfCountArtistCollection));
                _result.setCountPlaylistCollection(_cursor.getInt(_cursorIndexOfCountPlaylistCollection));
            }

            _user = _result;
        } finally {
            // The cursor is closed and the query released in finally, so an exception from a
            // getter or converter does not keep them.
            _cursor.close();
            _sql.release();
        }

        return _user;
    }

    @Override
    public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
        // The SQL is built on each call because the IN list needs one placeholder per group id;
        // for groupIds ["a", "b"] the text ends with groupId IN (?,?) and the ids bind at 4 and 5.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND linkType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupType = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND groupId IN (");
        // A null groupIds throws NullPointerException here; an empty list yields IN (), which
        // SQLite accepts and which matches no row, so nothing is deleted.
        StringUtil.appendPlaceholders(_stringBuilder, groupIds.size());
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // The statement is compiled and bound before the transaction begins, and closed in the
        // finally block after it ends; an IOException from close is ignored.
        SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        if (userId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userId);
        }

        _stmt.bindLong(2, linkType);
        _stmt.bindLong(3, groupType);
        // group id placeholders follow the three fixed arguments
        int _argIndex = 4;
        // Ids bind in the list's iteration order, each one index after the last; a null id binds
        // NULL, which never equals any groupId.
        for (String groupId : groupIds) {
            if (groupId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, groupId);
            }

            ++_argIndex;
        }

        // Only the execution runs inside the transaction, and a throw there rolls back the delete.
        __db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            try {
                _stmt.close();
            } catch (IOException ignored) {
            }
        }

    }
}
