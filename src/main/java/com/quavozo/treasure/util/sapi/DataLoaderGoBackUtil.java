/*
 * Every getter goes through parse with a new Gson instance, passing either a Class or, for the
 * list, a TypeToken type. Callers must handle a null result.
 */
package com.quavozo.treasure.util.sapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.LandlordEntity;
import com.quavozo.treasure.api.impl.entity.SimpleResult;
import com.quavozo.treasure.api.impl.entity.UserAccount;
import com.quavozo.treasure.api.impl.entity.UserExportCoupons;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 解析SubmitDataLoader返回的数据：each method reads the JSON text of a reply's result into its
 * entity, and returns null when the text does not parse.
 */
public class DataLoaderGoBackUtil {

    public static SimpleResult getSimpleResult(String json) {
        return parse(json, SimpleResult.class);
    }

    /**
     * True when a SubmitDataLoader reply is OK and its result is a SimpleResult that is true.
     */
    public static boolean isSimpleResultTrue(ApiResponse result) {
        // Each check short-circuits, so a null, failed or entity-less reply gives false without
        // any parsing.
        if (result == null || !result.isOk() || result.getEntity() == null) {
            return false;
        }
        // toString of the JsonElement result yields its JSON text, which is parsed again into a
        // SimpleResult.
        SimpleResult simpleResult = getSimpleResult(result.getEntity().result.toString());
        return simpleResult != null && simpleResult.isTrue();
    }

    public static UserAccount getUserAccount(String json) {
        return parse(json, UserAccount.class);
    }

    public static UserExportCoupons getUserExportCoupons(String json) {
        return parse(json, UserExportCoupons.class);
    }

    public static LandlordEntity getLandlordEntity(String json) {
        return parse(json, LandlordEntity.class);
    }

    public static List<LandlordEntity> getLandlordList(String json) {
        // The anonymous TypeToken subclass keeps the List<LandlordEntity> element type at runtime,
        // which a class literal cannot express.
        return parse(json, new TypeToken<List<LandlordEntity>>() {
        }.getType());
    }

    private static <T> T parse(String json, Type type) {
        try {
            // Gson returns null for null input, so that case also yields null without an
            // exception.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
