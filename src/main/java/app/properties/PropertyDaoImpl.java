package app.properties;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import b1.a_2;
import b1.b_2;
import b1.d_2;
import b1.e_2;

import f1.f_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PropertyDaoImpl extends PropertyUpserter {
  private final RoomDatabase __db;

  private final b_2 __insertionAdapterOfPropertyEntity;

  private final a_2 __updateAdapterOfPropertyEntity;

  private final e_2 __deleteAdapterOfPropertyEntity;

  public PropertyDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPropertyEntity = new b_2(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `my_properties`(`key`,`token`,`longValue`,`realValue`,`textValue`,`binaryData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(final f_2 statement, final Object item) {
        final PropertyEntity entity = (PropertyEntity) item;
        if (entity.key == null) {
          statement.O(1);
        } else {
          statement.s(1, entity.key);
        }
        statement.C(2, entity.token);
        if (entity.longValue == null) {
          statement.O(3);
        } else {
          statement.C(3, (long) entity.longValue);
        }
        if (entity.realValue == null) {
          statement.O(4);
        } else {
          statement.x(4, entity.realValue);
        }
        if (entity.textValue == null) {
          statement.O(5);
        } else {
          statement.s(5, entity.textValue);
        }
        if (entity.binaryData == null) {
          statement.O(6);
        } else {
          statement.F(6, entity.binaryData);
        }
      }
    };
    this.__updateAdapterOfPropertyEntity = new a_2(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `my_properties` SET `key` = ?,`token` = ?,`longValue` = ?,`realValue` = ?,`textValue` = ?,`binaryData` = ? WHERE `key` = ?";
      }

      @Override
      public void g(final f_2 statement, final Object item) {
        final PropertyEntity entity = (PropertyEntity) item;
        if (entity.key == null) {
          statement.O(1);
        } else {
          statement.s(1, entity.key);
        }
        statement.C(2, entity.token);
        if (entity.longValue == null) {
          statement.O(3);
        } else {
          statement.C(3, (long) entity.longValue);
        }
        if (entity.realValue == null) {
          statement.O(4);
        } else {
          statement.x(4, entity.realValue);
        }
        if (entity.textValue == null) {
          statement.O(5);
        } else {
          statement.s(5, entity.textValue);
        }
        if (entity.binaryData == null) {
          statement.O(6);
        } else {
          statement.F(6, entity.binaryData);
        }
        if (entity.key == null) {
          statement.O(7);
        } else {
          statement.s(7, entity.key);
        }
      }
    };
    this.__deleteAdapterOfPropertyEntity = new e_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM my_properties WHERE 'key' = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PropertyEntity entity) {
    __db.c();
    try {
      __insertionAdapterOfPropertyEntity.h(entity);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public PropertyEntity[] getAll() {
    final String _sql = "SELECT * FROM my_properties";
    final d_2 _statement = d_2.g(_sql, 0);
    final Cursor _cursor = __db.p(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfLongValue = _cursor.getColumnIndexOrThrow("longValue");
      final int _cursorIndexOfRealValue = _cursor.getColumnIndexOrThrow("realValue");
      final int _cursorIndexOfTextValue = _cursor.getColumnIndexOrThrow("textValue");
      final int _cursorIndexOfBinaryData = _cursor.getColumnIndexOrThrow("binaryData");
      final PropertyEntity[] _result = new PropertyEntity[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final PropertyEntity _item;
        _item = new PropertyEntity();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.token = _cursor.getInt(_cursorIndexOfToken);
        if (_cursor.isNull(_cursorIndexOfLongValue)) {
          _item.longValue = null;
        } else {
          _item.longValue = _cursor.getLong(_cursorIndexOfLongValue);
        }
        if (_cursor.isNull(_cursorIndexOfRealValue)) {
          _item.realValue = null;
        } else {
          _item.realValue = _cursor.getDouble(_cursorIndexOfRealValue);
        }
        _item.textValue = _cursor.getString(_cursorIndexOfTextValue);
        _item.binaryData = _cursor.getBlob(_cursorIndexOfBinaryData);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.m();
    }
  }

  @Override
  public int update(final PropertyEntity item) {
    __db.c();
    try {
      final int _result = __updateAdapterOfPropertyEntity.h(item);
      __db.r();
      return _result;
    } finally {
      __db.g();
    }
  }
}
