/*
 * Converts ScannedGood objects to JSON with Gson and back. A collection becomes a JSON array whose
 * elements are each good's JSON text stored as a string. Parsing reads every element back as text
 * and hands it to Gson.
 */
package by.soldalio.ideal.model.converter;

import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.util.JSONUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Conversion scanned goods to format json and back
 */
public class ScannedGoodsConverter {

    private Gson gson = new GsonBuilder().create();

    public String convertListToString(Collection<ScannedGood> scannedGoods) {
        JSONArray array = new JSONArray();

        // Each element is a string holding JSON rather than a nested object, which is the form
        // parceFromJSONArray reads back with getString.
        for (ScannedGood scannedGood : scannedGoods) {
            array.put(this.convertObjectToString(scannedGood));
        }

        return array.toString();
    }

    public String convertObjectToString(ScannedGood scannedGood) {
        return gson.toJson(scannedGood);
    }

    public List<ScannedGood> parceFromJSONArray(String json) {
        JSONArray array = JSONUtil.toArray(json);

        List<ScannedGood> scannedGoods = new ArrayList<ScannedGood>(array.length());

        // An element that getString rejects is skipped silently, so the result can be shorter than
        // the array.
        for (int i = 0; i < array.length(); i++) {
            try {
                scannedGoods.add(this.parceFromJSONObject(array.getString(i)));
            } catch (JSONException e) {
            }
        }

        return scannedGoods;
    }

    public ScannedGood parceFromJSONObject(String json) {
        return gson.fromJson(json, ScannedGood.class);
    }
}
