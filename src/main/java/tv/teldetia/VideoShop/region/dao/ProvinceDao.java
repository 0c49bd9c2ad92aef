package tv.teldetia.VideoShop.region.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.github.wzq.wheel.models.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.teldetia.VideoShop.util.DeviceInfo;
import tv.teldetia.VideoShop.service.AssertService;

/**
 * Reads the region DB (asset address.sqlite, copied by AssertService to <storage>/address) as a
 * province > city > district tree for the address picker.
 */
public class ProvinceDao {
    private final Context context;

    public ProvinceDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The provinces with their cities and districts; empty when the DB cannot be read. */
    public List<Region> getAllProvinces() {
        AssertService.copyRegionData(context);
        String path = DeviceInfo.getStorageDir(context, null).getPath() + "/address";
        List<Region> provinces = new ArrayList<>();
        Map<String, Region> byCode = new HashMap<>();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            // Ordered by code, a parent (110000, 110100) comes before its children (110101).
            try (Cursor cursor = db.rawQuery("SELECT code, name, parent FROM region ORDER BY code", null)) {
                while (cursor.moveToNext()) {
                    Region region = new Region(cursor.getString(0), cursor.getString(1));
                    byCode.put(region.getCode(), region);
                    Region parent = byCode.get(cursor.getString(2));
                    (parent == null ? provinces : parent.getChildren()).add(region);
                }
            } finally {
                db.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return provinces;
    }
}
