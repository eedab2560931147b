/*
 * Turns JSON configuration strings into editor models using fastjson, and picks display labels for
 * the current language. getHSEQFieldMap reads the fields of one form type into a map keyed by
 * column. getIAEditorMap reads every inspection-action type, with its labels and checkpoints. The
 * nested label, option and text arrays are parsed separately and attached through setters.
 * getLanguageLabelByLabels maps the stored UI language through getDBLanguage to a locale code and
 * uses it to choose among the labels.
 */
package com.melnebex.hseq.editor;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnebex.hseq.editor.model.HSEQField;
import com.melnebex.hseq.editor.model.HSEQLabel;
import com.melnebex.hseq.editor.model.HSEQOption;
import com.melnebex.hseq.editor.model.IACheckpoint;
import com.melnebex.hseq.editor.model.IAEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;

public class HSEQEditorUtils {
    /**
     * 获取所有的HSEQ上报的字段, index 从1开始
     */
    public static Map<String, HSEQField> getHSEQFieldMap(String json, int index) {
        Map<String, HSEQField> mapFields = new HashMap<String, HSEQField>();
        // A null or empty string yields an empty map rather than an exception.
        if (json == null || json.length() == 0) {
            return mapFields;
        }
        JSONArray jsonTypeArray = JSON.parseArray(json);
        // The index is 1-based: index 1 selects array element 0.
        JSONArray jsonArray = jsonTypeArray.getJSONObject(index - 1).getJSONArray("fields");
        if (jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject fieldObject = (JSONObject) jsonArray.get(i);
                HSEQField field = JSON.parseObject(fieldObject.toJSONString(), HSEQField.class);
                // Each field must carry a "label" array, which is read element by element into
                // HSEQLabel objects. "options" is optional and checked for null.
                JSONArray jsonArrayLabel = fieldObject.getJSONArray("label");
                ArrayList<HSEQLabel> labels = new ArrayList<HSEQLabel>();
                for (int j = 0; j < jsonArrayLabel.size(); j++) {
                    HSEQLabel label = JSON.parseObject(jsonArrayLabel.getString(j), HSEQLabel.class);
                    labels.add(label);
                }
                field.setLabels(labels);
                JSONArray jsonArrayOption = (JSONArray) fieldObject.get("options");
                if (jsonArrayOption != null) {
                    ArrayList<HSEQOption> options = new ArrayList<HSEQOption>();
                    for (int j = 0; j < jsonArrayOption.size(); j++) {
                        JSONObject fieldObjectOption = jsonArrayOption.getJSONObject(j);
                        HSEQOption option = JSON.parseObject(fieldObjectOption.toJSONString(), HSEQOption.class);
                        options.add(option);
                        // Every option must contain a "text" array; its entries become the
                        // option's labels.
                        JSONArray jsonArrayText = fieldObjectOption.getJSONArray("text");
                        ArrayList<HSEQLabel> texts = new ArrayList<HSEQLabel>();
                        for (int k = 0; k < jsonArrayText.size(); k++) {
                            HSEQLabel text = JSON.parseObject(jsonArrayText.get(k).toString(), HSEQLabel.class);
                            texts.add(text);
                        }
                        option.setLabels(texts);
                    }
                    field.setOptions(options);
                }
                // Fields are keyed by column, so a later field with the same column replaces an
                // earlier one.
                mapFields.put(field.getColumn(), field);
            }
        }
        return mapFields;
    }
    
    /**
     * 获取Inspection_action对应任务字段
     */
    public static ArrayList<IAEditor> getIAEditorMap(String json) {
        ArrayList<IAEditor> iaEditorList = new ArrayList<IAEditor>();
        if (json == null || json.length() == 0) {
            return iaEditorList;
        }
        // Each top-level element becomes one IAEditor, and the list keeps the JSON order.
        JSONArray jsonTypeArray = JSON.parseArray(json);
        for (int i = 0; i < jsonTypeArray.size(); i++) {
            JSONObject typeObject = (JSONObject) jsonTypeArray.get(i);
            IAEditor iaEditor = JSON.parseObject(typeObject.toJSONString(), IAEditor.class);
            JSONArray jsonArrayLabel = typeObject.getJSONArray("label");
            ArrayList<HSEQLabel> labelList = new ArrayList<HSEQLabel>();
            for (int j = 0; j < jsonArrayLabel.size(); j++) {
                JSONObject labelObject = (JSONObject) jsonArrayLabel.get(j);
                HSEQLabel label = JSON.parseObject(labelObject.toJSONString(), HSEQLabel.class);
                labelList.add(label);
            }
            iaEditor.setLabels(labelList);
            
            // Each type must contain a "checkpoints" array, and each checkpoint must contain a
            // "text" array; these are stored as the checkpoint's texts.
            JSONArray jsonArrayCheckpoint = typeObject.getJSONArray("checkpoints");
            ArrayList<IACheckpoint> checkpointList = new ArrayList<IACheckpoint>();
            for (int j=0; j<jsonArrayCheckpoint.size(); j++) {
                JSONObject checkpointObject = (JSONObject) jsonArrayCheckpoint.get(j);
                IACheckpoint checkpoint = JSON.parseObject(checkpointObject.toJSONString(), IACheckpoint.class);
                JSONArray jsonArrayCheckpointLabel = checkpointObject.getJSONArray("text");
                ArrayList<HSEQLabel> checkpointLabelList = new ArrayList<HSEQLabel>();
                for (int k=0; k<jsonArrayCheckpointLabel.size(); k++) {
                    JSONObject labelInnerObject = (JSONObject) jsonArrayCheckpointLabel.get(k);
                    HSEQLabel labelInner = JSON.parseObject(labelInnerObject.toJSONString(), HSEQLabel.class);
                    checkpointLabelList.add(labelInner);
                }
                checkpoint.setTexts(checkpointLabelList);
                checkpointList.add(checkpoint);
            }
            iaEditor.setCheckpoints(checkpointList);
            iaEditorList.add(iaEditor);
        }
        return iaEditorList;
    }
    
    public static HSEQLabel getLanguageLabelByLabels(Context context, List<HSEQLabel> labels) {
        // A single label is returned without reading preferences. The list must not be empty,
        // because the fallback also reads element 0.
        if (labels.size() == 1) {
            return labels.get(0);
        } else {
            SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
            String lan = sph.getValue(SharedPreferencesHelper.LANGUAGE);
            lan = getDBLanguage(lan);
            // Returns the first label whose language equals the mapped code. For example, a stored
            // "no" becomes "nb_NO", so from [en_US, nb_NO] the second label is chosen.
            for (int i=0; i<labels.size(); i++) {
                HSEQLabel label = labels.get(i);
                if (label.getLanguage().equals(lan)) {
                    return label;
                }
            }
        }
        // If no label matches, such as a stored "de" passed through unchanged, the first label is
        // used.
        return labels.get(0);
    }
    
    public static String getDBLanguage(String lan) {
        // A null or empty code is replaced by DEFAULT_LANG and then goes through the same mapping.
        if (lan == null || lan.length() == 0)
            lan = AppConfiguration.DEFAULT_LANG;
        if (lan.equals("en")) {
            lan = "en_US";
        } else if (lan.equals("no")) {
            lan = "nb_NO";
        } else if (lan.equals("da")) {
            lan = "da_DK";
        } else if (lan.equals("se")) {
            lan = "sv_SE";
        }
        return lan;
    }
}
