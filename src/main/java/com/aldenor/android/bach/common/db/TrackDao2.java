package com.aldenor.android.bach.common.db;

import android.arch.persistence.a.f;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.b_2;
import android.arch.persistence.room.c;
import android.arch.persistence.room.h;
import android.arch.persistence.room.i;
import android.database.Cursor;

import com.aldenor.android.bach.common.db.converter.BitRateInfoConverter;
import com.aldenor.android.bach.common.db.converter.QualityConverter;
import com.aldenor.android.bach.common.db.converter.TagListConverter;
import com.aldenor.android.bach.common.db.converter.UrlInfoConverter;

import io.reactivex.k;
import io.reactivex.w;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the `track`, `group_user_link` and `track_artist` tables. Every write runs between
 * g() and h(), with i() reached only when the write did not throw.
 */
public class TrackDao2 extends TrackDao {
  /**
   * One converter instance per column kind serves insert, update and every read below, so both
   * directions use the same mapping.
   */
  private final TagListConverter aliasConverter = new TagListConverter();

  private final UrlInfoConverter imageConverter = new UrlInfoConverter();

  private final QualityConverter qualityConverter = new QualityConverter();

  private final BitRateInfoConverter bitrateConverter = new BitRateInfoConverter();

  private final RoomDatabase database;

  private final c trackInsertAdapter;

  private final c groupLinkInsertAdapter;

  private final c trackArtistInsertAdapter;

  private final b_2 trackDeleteAdapter;

  private final b_2 trackUpdateAdapter;

  private final i deleteGroupLinksStatement;

  private final i deleteLikedGroupLinksStatement;

  private final i deleteTrackByIdStatement;

  private final i deleteFromTracksStatement;

  public TrackDao2(RoomDatabase __db) {
    this.database = __db;
    // OR REPLACE means inserting a track whose key already exists overwrites the stored row with
    // all 26 columns.
    this.trackInsertAdapter = new c<Track>(__db) {
      @Override
      public String a() {
        // The 26 `?` follow this column list in order. Each bind position in the method below must
        // keep to it, e.g. position 19 is `quality` and position 24 is `from`.
        return "INSERT OR REPLACE INTO `track`(`track_id`,`name`,`alias`,`duration`,`timePublished`,`album_id`,`countComments`,`countShared`,`countCollected`,`countPlayed`,`isCollected`,`isExplicit`,`vid`,`shareUrl`,`immersionVid`,`immersionImage`,`defaultBgPic`,`size`,`quality`,`hr`,`mr`,`lr`,`urlPlayerInfo`,`from`,`createTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, Track value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }
        // A null from the converter is handled like a null field, so `alias` may hold NULL.
        String _tmp = aliasConverter.toJson(value.c());
        if (_tmp == null) {
          stmt.a(3);
        } else {
          stmt.a(3, _tmp);
        }
        stmt.a(4, value.d());
        stmt.a(5, value.e());
        if (value.f() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.f());
        }
        stmt.a(7, value.g());
        stmt.a(8, value.h());
        stmt.a(9, value.i());
        stmt.a(10, value.j());
        // Booleans are stored as 1 or 0. Readers treat any non-zero value as true.
        final int _tmp_1 = value.k() ? 1 : 0;
        stmt.a(11, _tmp_1);
        final int _tmp_2 = value.l() ? 1 : 0;
        stmt.a(12, _tmp_2);
        if (value.m() == null) {
          stmt.a(13);
        } else {
          stmt.a(13, value.m());
        }
        if (value.n() == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.n());
        }
        if (value.o() == null) {
          stmt.a(15);
        } else {
          stmt.a(15, value.o());
        }
        // `immersionImage` (16) and `defaultBgPic` (17) share the image converter; readers decode
        // both with its fromJson.
        final String _tmp_3 = imageConverter.toJson(value.p());
        if (_tmp_3 == null) {
          stmt.a(16);
        } else {
          stmt.a(16, _tmp_3);
        }
        final String _tmp_4 = imageConverter.toJson(value.q());
        if (_tmp_4 == null) {
          stmt.a(17);
        } else {
          stmt.a(17, _tmp_4);
        }
        stmt.a(18, value.r());
        final String _tmp_5 = qualityConverter.toName(value.s());
        if (_tmp_5 == null) {
          stmt.a(19);
        } else {
          stmt.a(19, _tmp_5);
        }
        // Positions 20–22 (`hr`, `mr`, `lr`) all go through the bitrate converter.
        final String _tmp_6 = bitrateConverter.toJson(value.t());
        if (_tmp_6 == null) {
          stmt.a(20);
        } else {
          stmt.a(20, _tmp_6);
        }
        final String _tmp_7 = bitrateConverter.toJson(value.u());
        if (_tmp_7 == null) {
          stmt.a(21);
        } else {
          stmt.a(21, _tmp_7);
        }
        final String _tmp_8 = bitrateConverter.toJson(value.v());
        if (_tmp_8 == null) {
          stmt.a(22);
        } else {
          stmt.a(22, _tmp_8);
        }
        if (value.w() == null) {
          stmt.a(23);
        } else {
          stmt.a(23, value.w());
        }
        // The last three columns (`from`, `createTime`, `updateTime`) are primitives and are never
        // bound as NULL.
        stmt.a(24, value.x());
        stmt.a(25, value.y());
        stmt.a(26, value.z());
      }
    };
    // groupId and userId may be bound as NULL. groupType, linkType and createTime are primitives.
    this.groupLinkInsertAdapter = new c<GroupUserLinkEntity>(__db) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `group_user_link`(`groupId`,`groupType`,`userId`,`linkType`,`createTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(f stmt, GroupUserLinkEntity value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
        stmt.a(2, value.b());
        if (value.c() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.c());
        }
        stmt.a(4, value.d());
        stmt.a(5, value.e());
      }
    };
    // Both columns are nullable strings. OR REPLACE overwrites a pair that already exists.
    this.trackArtistInsertAdapter = new c<TrackArtistEntity>(__db) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `track_artist`(`trackId`,`artistId`) VALUES (?,?)";
      }

      @Override
      public void a(f stmt, TrackArtistEntity value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }
      }
    };
    // Only the key is bound, so every other field of the passed Track is ignored when deleting.
    this.trackDeleteAdapter = new b_2<Track>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `track` WHERE `track_id` = ?";
      }

      @Override
      public void a(f stmt, Track value) {
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
      }
    };
    // The bind order below repeats the insert adapter's positions 1–26 and then adds the key for
    // the WHERE clause.
    this.trackUpdateAdapter = new b_2<Track>(__db) {
      @Override
      public String a() {
        // OR ABORT makes a constraint conflict fail the statement. The insert adapter instead uses
        // OR REPLACE, which overwrites the clashing row.
        return "UPDATE OR ABORT `track` SET `track_id` = ?,`name` = ?,`alias` = ?,`duration` = ?,`timePublished` = ?,`album_id` = ?,`countComments` = ?,`countShared` = ?,`countCollected` = ?,`countPlayed` = ?,`isCollected` = ?,`isExplicit` = ?,`vid` = ?,`shareUrl` = ?,`immersionVid` = ?,`immersionImage` = ?,`defaultBgPic` = ?,`size` = ?,`quality` = ?,`hr` = ?,`mr` = ?,`lr` = ?,`urlPlayerInfo` = ?,`from` = ?,`createTime` = ?,`updateTime` = ? WHERE `track_id` = ?";
      }

      @Override
      public void a(f stmt, Track value) {
        // Bind positions 1–26 must stay identical to the insert adapter's. The two lists are kept
        // in step by hand.
        if (value.a() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.a());
        }
        if (value.b() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.b());
        }
        String _tmp = aliasConverter.toJson(value.c());
        if (_tmp == null) {
          stmt.a(3);
        } else {
          stmt.a(3, _tmp);
        }
        stmt.a(4, value.d());
        stmt.a(5, value.e());
        if (value.f() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.f());
        }
        stmt.a(7, value.g());
        stmt.a(8, value.h());
        stmt.a(9, value.i());
        stmt.a(10, value.j());
        final int _tmp_1 = value.k() ? 1 : 0;
        stmt.a(11, _tmp_1);
        final int _tmp_2 = value.l() ? 1 : 0;
        stmt.a(12, _tmp_2);
        if (value.m() == null) {
          stmt.a(13);
        } else {
          stmt.a(13, value.m());
        }
        if (value.n() == null) {
          stmt.a(14);
        } else {
          stmt.a(14, value.n());
        }
        if (value.o() == null) {
          stmt.a(15);
        } else {
          stmt.a(15, value.o());
        }
        final String _tmp_3 = imageConverter.toJson(value.p());
        if (_tmp_3 == null) {
          stmt.a(16);
        } else {
          stmt.a(16, _tmp_3);
        }
        final String _tmp_4 = imageConverter.toJson(value.q());
        if (_tmp_4 == null) {
          stmt.a(17);
        } else {
          stmt.a(17, _tmp_4);
        }
        stmt.a(18, value.r());
        final String _tmp_5 = qualityConverter.toName(value.s());
        if (_tmp_5 == null) {
          stmt.a(19);
        } else {
          stmt.a(19, _tmp_5);
        }
        final String _tmp_6 = bitrateConverter.toJson(value.t());
        if (_tmp_6 == null) {
          stmt.a(20);
        } else {
          stmt.a(20, _tmp_6);
        }
        final String _tmp_7 = bitrateConverter.toJson(value.u());
        if (_tmp_7 == null) {
          stmt.a(21);
        } else {
          stmt.a(21, _tmp_7);
        }
        final String _tmp_8 = bitrateConverter.toJson(value.v());
        if (_tmp_8 == null) {
          stmt.a(22);
        } else {
          stmt.a(22, _tmp_8);
        }
        if (value.w() == null) {
          stmt.a(23);
        } else {
          stmt.a(23, value.w());
        }
        stmt.a(24, value.x());
        stmt.a(25, value.y());
        stmt.a(26, value.z());
        // Parameter 27 repeats the key from parameter 1. The row is found by the track's current
        // `track_id` and written back with the same value, so this update cannot change a track's
        // key.
        if (value.a() == null) {
          stmt.a(27);
        } else {
          stmt.a(27, value.a());
        }
      }
    };
    this.deleteGroupLinksStatement = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM group_user_link WHERE userId = ? AND linkType = ? AND groupType = ?";
      }
    };
    // The same delete as deleteLinks with linkType 1 and groupType 0, with only userId bound.
    this.deleteLikedGroupLinksStatement = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM group_user_link WHERE userId = ? AND linkType = 1 AND groupType = 0";
      }
    };
    this.deleteTrackByIdStatement = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM track where track.track_id = ? ";
      }
    };
    // Takes no parameters, so deleteLocalTracks binds nothing before running it.
    this.deleteFromTracksStatement = new i(__db) {
      @Override
      public String a() {
        return "DELETE FROM track WHERE `from` = 1";
      }
    };
  }

  @Override
  public void insertEntities(List<? extends Track> tracks) {
    // The insert runs between g() and h(). h() sits in finally so it runs even when the insert
    // throws, and i() is then skipped.
    database.g();
    try {
      // The whole list is written inside one g()/h() bracket rather than one bracket per element.
      this.trackInsertAdapter.a(tracks);
      database.i();
    } finally {
      database.h();
    }
  }

  public long insertTrack2(Track track) {
    database.g();
    try {
      long _result = this.trackInsertAdapter.b(track);
      database.i();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public List<Long> insertLinks(List<GroupUserLinkEntity> values) {
    database.g();
    try {
      List<Long> _result = this.groupLinkInsertAdapter.b(values);
      database.i();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public long insertLink(GroupUserLinkEntity value) {
    database.g();
    try {
      long _result = this.groupLinkInsertAdapter.b(value);
      database.i();
      return _result;
    } finally {
      database.h();
    }
  }

  @Override
  public void insertTrackArtist(TrackArtistEntity value) {
    database.g();
    try {
      this.trackArtistInsertAdapter.a(value);
      database.i();
    } finally {
      database.h();
    }
  }

  /**
   * These three overrides cast their argument to Track. Any other type throws ClassCastException
   * before any statement is touched.
   */
  @Override
  public int delete(Object obj) {
    return deleteTrack((Track) obj);
  }

  @Override
  public int update(Object obj) {
    return updateTrack((Track) obj);
  }

  @Override
  public long insert(Object obj) {
    return insertTrack2((Track) obj);
  }

  /**
   * The delete is matched on `track_id` alone. The int from the adapter is returned unchanged,
   * starting from 0.
   */
  public int deleteTrack(Track track) {
    database.g();
    try {
      int _total = 0;
      _total += this.trackDeleteAdapter.a(track);
      database.i();
      return _total;
    } finally {
      database.h();
    }
  }

  /**
   * The int from the adapter is returned unchanged, starting from 0. Updating a track whose key is
   * not stored leaves the table as it was.
   */
  public int updateTrack(Track track) {
    database.g();
    try {
      int _total = 0;
      _total += this.trackUpdateAdapter.a(track);
      database.i();
      return _total;
    } finally {
      database.h();
    }
  }

  @Override
  public void deleteLinks(String userId, int linkType, int groupType) {
    // The statement is obtained before g() and must be handed back through a(_stmt) in the finally
    // below.
    final f _stmt = deleteGroupLinksStatement.c();
    database.g();
    try {
      if (userId == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, userId);
      }
      // Parameter order follows the SQL: userId, then linkType, then groupType.
      _stmt.a(2, linkType);
      _stmt.a(3, groupType);
      _stmt.a();
      database.i();
    } finally {
      database.h();
      // The statement is handed back after h(), on both the normal and the exception path.
      deleteGroupLinksStatement.a(_stmt);
    }
  }

  @Override
  public void deleteUserTrackLinks(String userId) {
    // userId is the only parameter. linkType and groupType are fixed in the SQL text.
    final f _stmt = deleteLikedGroupLinksStatement.c();
    database.g();
    try {
      if (userId == null) {
        _stmt.a(1);
      } else {
        _stmt.a(1, userId);
      }
      _stmt.a();
      database.i();
    } finally {
      database.h();
      deleteLikedGroupLinksStatement.a(_stmt);
    }
  }

  @Override
  public void deleteLocalTracks() {
    // Nothing is bound, because the `from` value is part of the SQL text.
    final f _stmt = deleteFromTracksStatement.c();
    database.g();
    try {
      _stmt.a();
      database.i();
    } finally {
      database.h();
      deleteFromTracksStatement.a(_stmt);
    }
  }

  @Override
  public List<Track> getLinkedTracks(String userId, int linkType) {
    // The WHERE clause tests columns of `c`, so tracks without a matching link row are dropped
    // even though the join is LEFT. Newest links (largest createTime) come first.
    final String _sql = "SELECT t.* FROM track  as t LEFT JOIN group_user_link AS c  ON t.track_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=0 ORDER BY c.createTime DESC";
    // The count passed with the SQL equals its number of `?` placeholders. Adding a placeholder
    // requires raising it.
    final h _statement = h.a(_sql, 2);
    // Null takes the one-argument form. In SQL `userId = NULL` matches no row, so a null userId
    // yields an empty list.
    if (userId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, userId);
    }
    _statement.a(2, linkType);
    final Cursor _cursor = database.a(_statement);
    try {
      // Indices are looked up by column name, so the physical column order of `track` does not
      // matter here. A missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      // The list is presized to the row count, so an empty result gives an empty list, never null.
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        // Setter overloads are chosen by the static type of each temporary (String, long, int,
        // boolean, or a converter result). Changing a temporary's type sends the value to a
        // different overload.
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.a(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.b(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.a(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.a(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.b(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.c(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.a(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.b(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.c(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.d(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        // Any non-zero stored value reads back as true. The writers only ever store 1 or 0.
        _tmp_11 = _tmp_12 != 0;
        _item.a(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.b(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.d(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.e(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.f(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.a(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.b(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.c(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        // Each converter's from-method must invert the to-method used for the same column on
        // insert and update. Otherwise a round trip changes the value.
        _item.a(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.a(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.b(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.c(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.g(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.e(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.d(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.e(_tmp_34);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and b() is called on the statement in finally, whether the loop
      // finishes or throws partway.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<Track> getTracksPage(String userId, int linkType, int limit) {
    // In SQLite a negative LIMIT removes the cap and 0 returns no rows. Otherwise this is the same
    // query as getLinkedTracks, truncated.
    final String _sql = "SELECT t.* FROM track  as t  LEFT JOIN group_user_link AS c ON t.track_id = c.groupId WHERE c.userId = ? AND c.linkType = ? AND groupType=0 ORDER BY c.createTime DESC LIMIT ?";
    final h _statement = h.a(_sql, 3);
    if (userId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, userId);
    }
    _statement.a(2, linkType);
    _statement.a(3, limit);
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.a(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.b(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.a(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.a(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.b(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.c(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.a(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.b(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.c(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.d(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.a(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.b(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.d(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.e(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.f(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.a(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.b(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.c(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.a(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.a(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.b(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.c(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.g(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.e(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.d(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.e(_tmp_34);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public Track getTrackById(String trackId) {
    final String _sql = "SELECT * FROM track WHERE track_id = ?";
    final h _statement = h.a(_sql, 1);
    // A null trackId likewise matches no row, and the method then returns null.
    if (trackId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, trackId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final Track _result;
      // Only the first row is read. With no row the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _result = new Track();
        _result.a(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _result.b(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _result.a(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _result.a(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _result.b(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _result.c(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _result.a(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _result.b(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _result.c(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _result.d(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _result.a(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _result.b(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _result.d(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _result.e(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _result.f(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _result.a(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _result.b(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _result.c(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _result.a(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _result.a(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _result.b(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _result.c(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _result.g(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _result.e(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.d(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.e(_tmp_34);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<Track> getTracksByPlaylistId(String playlistId) {
    // Rows come back in descending sortIndex, largest first. The same LEFT-JOIN-with-WHERE rule
    // drops tracks not in the playlist.
    final String _sql = "SELECT t.* FROM track  as t  LEFT JOIN track_playlist AS c ON t.track_id = c.trackId WHERE c.playlistId = ? ORDER BY c.sortIndex DESC";
    final h _statement = h.a(_sql, 1);
    if (playlistId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, playlistId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.a(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.b(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.a(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.a(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.b(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.c(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.a(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.b(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.c(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.d(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.a(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.b(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.d(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.e(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.f(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.a(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.b(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.c(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.a(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.a(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.b(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.c(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.g(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.e(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.d(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.e(_tmp_34);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<Track> getTracksByAlbumId(String albumId) {
    // The track table is read directly with no join, in no guaranteed order since there is no
    // ORDER BY.
    final String _sql = "SELECT t.* FROM track as t WHERE t.album_id = ?";
    final h _statement = h.a(_sql, 1);
    if (albumId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, albumId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
      final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
      final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
      final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
      final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
      final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
      final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
      final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
      final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
      final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
      final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
      final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
      final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
      final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
      final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTrackId);
        _item = new Track();
        _item.a(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfName);
        _item.b(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
        _item.a(aliasConverter.fromJson(_tmp_2));
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
        _item.a(_tmp_4);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
        _item.b(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
        _item.c(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
        _item.a(_tmp_7);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
        _item.b(_tmp_8);
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
        _item.c(_tmp_9);
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
        _item.d(_tmp_10);
        final boolean _tmp_11;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
        _tmp_11 = _tmp_12 != 0;
        _item.a(_tmp_11);
        final boolean _tmp_13;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
        _tmp_13 = _tmp_14 != 0;
        _item.b(_tmp_13);
        final String _tmp_15;
        _tmp_15 = _cursor.getString(_cursorIndexOfVid);
        _item.d(_tmp_15);
        final String _tmp_16;
        _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
        _item.e(_tmp_16);
        final String _tmp_17;
        _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
        _item.f(_tmp_17);
        final String _tmp_18;
        _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
        _item.a(imageConverter.fromJson(_tmp_18));
        final String _tmp_20;
        _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
        _item.b(imageConverter.fromJson(_tmp_20));
        final long _tmp_22;
        _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
        _item.c(_tmp_22);
        final String _tmp_23;
        _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
        _item.a(qualityConverter.fromName(_tmp_23));
        final String _tmp_25;
        _tmp_25 = _cursor.getString(_cursorIndexOfHr);
        _item.a(bitrateConverter.fromJson(_tmp_25));
        final String _tmp_27;
        _tmp_27 = _cursor.getString(_cursorIndexOfMr);
        _item.b(bitrateConverter.fromJson(_tmp_27));
        final String _tmp_29;
        _tmp_29 = _cursor.getString(_cursorIndexOfLr);
        _item.c(bitrateConverter.fromJson(_tmp_29));
        final String _tmp_31;
        _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
        _item.g(_tmp_31);
        final int _tmp_32;
        _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
        _item.e(_tmp_32);
        final long _tmp_33;
        _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.d(_tmp_33);
        final long _tmp_34;
        _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.e(_tmp_34);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public k<List<Track>> observeTracksBefore(long updateTime, int limit) {
    // The comparison is strict and the order is descending, so passing the smallest updateTime of
    // one page fetches the next. If a page ends at updateTime 500 and another row also has 500 but
    // fell outside the limit, that row appears on no page.
    final String _sql = "SELECT t.* FROM track as t WHERE t.updateTime < ? AND `from` = 1 ORDER BY t.updateTime DESC LIMIT ?";
    final h _statement = h.a(_sql, 2);
    _statement.a(1, updateTime);
    _statement.a(2, limit);
    // Nothing is queried yet. queryTracks runs each time call() is invoked, against the updateTime
    // and limit bound above.
    return k.a(new Callable<List<Track>>() {
      @Override
      public List<Track> call() throws Exception {
        return queryTracks();
      }

      // `_statement.b()` runs from finalize, not after each query. The same bound statement
      // therefore serves every run of call() until the Callable itself is collected.
      @Override
      protected void finalize() {
        _statement.b();
      }

      public List<Track> queryTracks() throws Exception {
        final Cursor _cursor = database.a(_statement);
        try {
          final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAlias = _cursor.getColumnIndexOrThrow("alias");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfTimePublished = _cursor.getColumnIndexOrThrow("timePublished");
          final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
          final int _cursorIndexOfCountComments = _cursor.getColumnIndexOrThrow("countComments");
          final int _cursorIndexOfCountShared = _cursor.getColumnIndexOrThrow("countShared");
          final int _cursorIndexOfCountCollected = _cursor.getColumnIndexOrThrow("countCollected");
          final int _cursorIndexOfCountPlayed = _cursor.getColumnIndexOrThrow("countPlayed");
          final int _cursorIndexOfIsCollected = _cursor.getColumnIndexOrThrow("isCollected");
          final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("isExplicit");
          final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("vid");
          final int _cursorIndexOfShareUrl = _cursor.getColumnIndexOrThrow("shareUrl");
          final int _cursorIndexOfImmersionVid = _cursor.getColumnIndexOrThrow("immersionVid");
          final int _cursorIndexOfImmersionImage = _cursor.getColumnIndexOrThrow("immersionImage");
          final int _cursorIndexOfDefaultBgPic = _cursor.getColumnIndexOrThrow("defaultBgPic");
          final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
          final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
          final int _cursorIndexOfHr = _cursor.getColumnIndexOrThrow("hr");
          final int _cursorIndexOfMr = _cursor.getColumnIndexOrThrow("mr");
          final int _cursorIndexOfLr = _cursor.getColumnIndexOrThrow("lr");
          final int _cursorIndexOfUrlPlayerInfo = _cursor.getColumnIndexOrThrow("urlPlayerInfo");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from");
          final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
          final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Track _item;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTrackId);
            _item = new Track();
            _item.a(_tmp);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfName);
            _item.b(_tmp_1);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfAlias);
            _item.a(aliasConverter.fromJson(_tmp_2));
            final long _tmp_4;
            _tmp_4 = _cursor.getLong(_cursorIndexOfDuration);
            _item.a(_tmp_4);
            final long _tmp_5;
            _tmp_5 = _cursor.getLong(_cursorIndexOfTimePublished);
            _item.b(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfAlbumId);
            _item.c(_tmp_6);
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCountComments);
            _item.a(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfCountShared);
            _item.b(_tmp_8);
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfCountCollected);
            _item.c(_tmp_9);
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfCountPlayed);
            _item.d(_tmp_10);
            final boolean _tmp_11;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsCollected);
            _tmp_11 = _tmp_12 != 0;
            _item.a(_tmp_11);
            final boolean _tmp_13;
            final int _tmp_14;
            _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplicit);
            _tmp_13 = _tmp_14 != 0;
            _item.b(_tmp_13);
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_cursorIndexOfVid);
            _item.d(_tmp_15);
            final String _tmp_16;
            _tmp_16 = _cursor.getString(_cursorIndexOfShareUrl);
            _item.e(_tmp_16);
            final String _tmp_17;
            _tmp_17 = _cursor.getString(_cursorIndexOfImmersionVid);
            _item.f(_tmp_17);
            final String _tmp_18;
            _tmp_18 = _cursor.getString(_cursorIndexOfImmersionImage);
            _item.a(imageConverter.fromJson(_tmp_18));
            final String _tmp_20;
            _tmp_20 = _cursor.getString(_cursorIndexOfDefaultBgPic);
            _item.b(imageConverter.fromJson(_tmp_20));
            final long _tmp_22;
            _tmp_22 = _cursor.getLong(_cursorIndexOfSize);
            _item.c(_tmp_22);
            final String _tmp_23;
            _tmp_23 = _cursor.getString(_cursorIndexOfQuality);
            _item.a(qualityConverter.fromName(_tmp_23));
            final String _tmp_25;
            _tmp_25 = _cursor.getString(_cursorIndexOfHr);
            _item.a(bitrateConverter.fromJson(_tmp_25));
            final String _tmp_27;
            _tmp_27 = _cursor.getString(_cursorIndexOfMr);
            _item.b(bitrateConverter.fromJson(_tmp_27));
            final String _tmp_29;
            _tmp_29 = _cursor.getString(_cursorIndexOfLr);
            _item.c(bitrateConverter.fromJson(_tmp_29));
            final String _tmp_31;
            _tmp_31 = _cursor.getString(_cursorIndexOfUrlPlayerInfo);
            _item.g(_tmp_31);
            final int _tmp_32;
            _tmp_32 = _cursor.getInt(_cursorIndexOfFrom);
            _item.e(_tmp_32);
            final long _tmp_33;
            _tmp_33 = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.d(_tmp_33);
            final long _tmp_34;
            _tmp_34 = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.e(_tmp_34);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays bound for later runs and is left
          // to finalize above.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public w<Integer> countTracks() {
    // This counts the same `from` = 1 set that deleteLocalTracks removes and observeTracksBefore
    // pages through.
    final String _sql = "SELECT count(*) FROM TRACK WHERE `from` == 1";
    final h _statement = h.a(_sql, 0);
    return w.b(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        return queryCount();
      }

      @Override
      protected void finalize() {
        _statement.b();
      }

      // The count is read from column 0 of the first row only. An empty cursor and a NULL value
      // both lead to the throw below instead of emitting null.
      public Integer queryCount() throws Exception {
        final Cursor _cursor = database.a(_statement);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // A NULL count is kept as null so the check below can reject it, rather than reading
            // it as 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A null result raises EmptyResultSetException carrying the SQL text, so subscribers see
          // an error rather than a null Integer.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.a());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public void deleteLinksByIds(List<String> groupIds, String userId, int linkType, int groupType) {
    // The SQL is rebuilt on every call because the number of placeholders depends on the list
    // length, so no prepared statement is kept in a field for this delete.
    final StringBuilder _stringBuilder = android.arch.persistence.room.b.a.a();
    _stringBuilder.append("DELETE FROM group_user_link WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND linkType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupType = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND groupId IN (");
    // Exactly groupIds.size() placeholders are written inside IN (...), one per id bound in the
    // loop below. A null list throws at size() before any SQL is built.
    android.arch.persistence.room.b.a.a(_stringBuilder, groupIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before g(). An exception while building or binding
    // therefore leaves both g() and h() uncalled.
    final f _stmt = database.a(_sql);
    if (userId == null) {
      _stmt.a(1);
    } else {
      _stmt.a(1, userId);
    }
    _stmt.a(2, linkType);
    _stmt.a(3, groupType);
    // Parameters 1–3 are userId, linkType and groupType, so the ids start at 4. With two ids they
    // take positions 4 and 5.
    int _argIndex = 4;
    for (String _item : groupIds) {
      if (_item == null) {
        _stmt.a(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only executing the delete sits inside the g()/h() bracket.
    database.g();
    try {
      // Matches rows whose groupId is in the list and whose userId, linkType and groupType all
      // equal the bound values.
      _stmt.a();
      database.i();
    } finally {
      database.h();
    }
  }
}
