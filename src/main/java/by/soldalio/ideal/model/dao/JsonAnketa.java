/*
 * Parses a stored JSON value into an editable tree of groups, rows and items, and serializes the
 * tree back. setValue triggers compose, which rebuilds the groups and caches the SELECT item
 * together with its row, group and options. saveValue writes toJson back into the stored value.
 * The EAN list tracks scanned codes so that findEanIndex can map a code to an option index or flag
 * a repeat. At every level, an element that fails to parse is logged and skipped instead of
 * aborting the whole parse.
 */
package by.soldalio.ideal.model.dao;

import by.soldalio.ideal.view.JsonAnketaGroupView;
import by.soldalio.ideal.view.JsonAnketaItemView;
import by.soldalio.ideal.view.JsonAnketaRowView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnketa extends Anketa {

    /**
     * Rebuilt by every compose run with a non-empty value. Callers receive this list itself.
     */
    private List<Group> groups = new ArrayList<>();
    private List<SelectOption> selectValues;
    private Item selectItem;
    /**
     * Duplicates are allowed. compose does not reset this list, so it survives a new setValue.
     */
    private List<String> addedEans = new ArrayList<>();
    private Row selectItemRow;
    private Group selectItemGroup;

    public List<SelectOption> getSelectValues() {
        return selectValues;
    }

    /**
     * A null or empty value leaves all previous state untouched. Otherwise the selection caches
     * are cleared first, so findMultiItem searches the new groups instead of returning an item
     * from the old tree.
     */
    private void compose() throws Exception {
        if (getValue() != null && !getValue().isEmpty()) {
            groups = new ArrayList<Group>();
            selectItem = null;
            selectItemRow = null;
            selectItemGroup = null;
            selectValues = null;
            JSONArray array = new JSONArray(getValue());
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each array element is read as text and parsed again by the Group
                    // constructor. A group that throws is logged and left out.
                    Group group = new Group(array.getString(i));
                    groups.add(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // selectValues stays null when no SELECT item exists.
                if (findMultiItem() != null) {
                    selectValues = selectItem.getSelectValues();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addScannedEan(String ean) {
        addedEans.add(ean);
    }

    public void removeScannedEan(String ean) {
        // List.remove removes only the first matching entry, so an EAN added twice stays listed
        // once.
        addedEans.remove(ean);
    }

    /**
     * Returns -2 if the ean was already added, the option index if a select option carries it, or
     * -1 otherwise. Needs a SELECT item; without one, selectValues is null and this throws.
     */
    public int findEanIndex(String ean) {
        if (!addedEans.contains(ean)) {
            for (int i=0; i<selectValues.size(); i++) {
                if ( selectValues.get(i).getEan().equals(ean))
                    return i;
            }
            return -1;
        }
        else
            return -2;
    }

    public JsonAnketa saveValue() {
        // Calls super.setValue rather than this.setValue, so the tree and the cached selection are
        // not re-parsed and replaced. Objects held by callers stay live.
        super.setValue(toJson().toString());
        return this;
    }

    /**
     * Searches only while selectItem is null, then keeps the result until setValue parses a new
     * value. The loop does not stop early, so the last SELECT item in document order wins.
     */
    public Item findMultiItem() {
        if (selectItem == null) {
            for (Group group : groups) {
                for (Row row : group.getRows()) {
                    for (Item item : row.getItems()) {
                        if (item.getType() == Item.Type.SELECT) {
                            selectItem = item;
                            selectItemRow = row;
                            selectItemGroup = group;
                        }
                    }
                }
            }
        }

        return selectItem;
    }

    public Group getSelectItemGroup() {
        return selectItemGroup;
    }

    public Row getSelectItemRow() {
        return selectItemRow;
    }

    @Override
    public void setValue(String value) {
        // The stored string is kept even when compose fails, so a parse error can leave the groups
        // out of step with the value.
        super.setValue(value);
        try {
            compose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Group> getGroups() {
        return groups;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Group group : groups) {
            array.put(group.toJson());
        }

        return array;
    }

    /**
     * Serializes to a JSON object with "name" and "lines". The visible flag and the transient view
     * are not written by toJson.
     */
    public static class Group implements Serializable {
        private List<Row> rows = new ArrayList<>();

        private String title;

        private transient JsonAnketaGroupView groupView;

        private boolean visible = false;

        public Group(String raw) throws Exception {
            JSONObject object = new JSONObject(raw);
            title = object.getString("name");
            // "lines" is read as text and parsed again. A row that throws, for example because of
            // an unknown typeof, is logged and skipped.
            JSONArray array = new JSONArray(object.getString("lines"));
            for (int i = 0; i < array.length(); i++) {
                try {
                    Row row = new Row(array.getString(i));
                    rows.add(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public JsonAnketaGroupView getGroupView() {
            return groupView;
        }

        public void setGroupView(JsonAnketaGroupView groupView) {
            this.groupView = groupView;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<Row> getRows() {
            return rows;
        }

        public JSONObject toJson() {
            JSONObject container = null;
            try {
                JSONArray vars = new JSONArray();
                container = new JSONObject();
                for (Row row : rows) {
                    vars.put(row.toJson());
                }
                container.put("lines", vars);
                container.put("name", title);
            } catch (JSONException e) {
                e.printStackTrace();
                container = null;
            }
            // Null when building the object throws a JSONException. The outer JSON array then
            // receives that null.
            return container;
        }
    }

    /**
     * Only items and the row type are written back by toJson. The removable flag, the EAN and the
     * raw text live only in memory.
     */
    public static class Row implements Serializable {
        private List<Item> items;
        private String raw;
        private Type type;
        private boolean removable = false;
        private String ean;

        private transient JsonAnketaRowView container;

        public Row(String raw) throws Exception {
            this.raw = raw;
            items = new ArrayList<Item>();
            JSONObject object = new JSONObject(raw);
            // typeof is matched case-insensitively against SINGLE or MULTI. Any other text makes
            // valueOf throw, and the enclosing Group drops the row.
            type = Type.valueOf(object.getString("typeof").toUpperCase());
            JSONArray array = new JSONArray(object.getString("vars"));
            for (int i = 0; i < array.length(); i++) {
                try {
                    Item item = new Item(array.getString(i));
                    items.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public JsonAnketaRowView getContainer() {
            return container;
        }

        public void setContainer(JsonAnketaRowView container) {
            this.container = container;
        }

        public boolean isMulti() {
            return type == Type.MULTI;
        }

        public String getRaw() {
            return raw;
        }

        public boolean isRemovable() {
            return removable;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public JSONObject toJson() {
            JSONObject container = null;
            try {
                JSONArray vars = new JSONArray();
                container = new JSONObject();
                for (Item item : items) {
                    vars.put(item.toJson());
                }

                container.put("vars", vars);
                container.put("typeof", type.toString().toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
                container = null;
            }
            return container;
        }

        public String getEan() {
            return ean;
        }

        public void setEan(String ean) {
            this.ean = ean;
        }

        public List<Item> getItems() {
            return items;
        }

        public static enum Type {SINGLE, MULTI}
    }

    /**
     * A field of one of seven types. For SELECT, "value" holds an option list and the chosen key
     * and value are tracked separately. For every other type, "value" is kept as plain text.
     */
    public static class Item implements Serializable {
        private String name;
        private Type type;
        private String value;
        private transient JsonAnketaItemView view;
        private String description;
        private List<SelectOption> selectValues;
        /**
         * The selection fields start as empty strings rather than null, so toJson always writes
         * both for SELECT items.
         */
        private String selectedKey = "";
        private String selectedValue = "";

        public Item(String raw) throws Exception {
            JSONObject object = new JSONObject(raw);
            name = object.getString("name");
            type = Type.valueOf(object.getString("type").toUpperCase());
            if (object.has("description"))
                description = object.getString("description");

            if (type == Type.SELECT) {
                // Each option is parsed from its own text. A missing "key" or "value" throws and
                // the whole item is dropped, while a missing "ean" becomes an empty string.
                JSONArray forSelect = new JSONArray(object.getString("value"));
                selectValues = new ArrayList<SelectOption>();
                for (int i = 0; i < forSelect.length(); i++) {
                    JSONObject option = new JSONObject(forSelect.getString(i));
                    selectValues.add(new SelectOption(option.getString("key"), option.getString("value"), option.has("ean") ? option.getString("ean") : ""));
                }

                if (object.has("selectedkey")) {
                    String selectedKey = object.getString("selectedkey");
                    // An empty selectedkey or selectedvalue in the input keeps the "" default, so
                    // reading and then writing yields the same empty string.
                    if (!selectedKey.isEmpty()) {
                        this.selectedKey = selectedKey;
                    }
                }

                if (object.has("selectedvalue")) {
                    String selectedValue = object.getString("selectedvalue");
                    if (!selectedValue.isEmpty()) {
                        this.selectedValue = selectedValue;
                    }
                }
            } else {
                value = object.getString("value");
            }
        }

        /**
         * Unlike Group and Row, a JSONException here still returns the object with the fields
         * filled before the failure.
         */
        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("name", name);
                o.put("type", type.toString().toLowerCase());
                if (description != null)
                    o.put("description", description);
                if (type == Type.SELECT) {
                    o.put("selectedkey", selectedKey);
                    o.put("selectedvalue", selectedValue);

                    JSONArray selectValuesJson = new JSONArray();
                    for (SelectOption opt : selectValues) {
                        JSONObject option = new JSONObject();
                        option.put("key", opt.getKey());
                        option.put("value", opt.getValue());
                        option.put("ean", opt.getEan());
                        selectValuesJson.put(option);
                    }

                    o.put("value", selectValuesJson);
                } else {
                    o.put("value", value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public JsonAnketaItemView getView() {
            return view;
        }

        public void setView(JsonAnketaItemView view) {
            this.view = view;
        }

        public List<SelectOption> getSelectValues() {
            return selectValues;
        }

        public String getSelectedKey() {
            return selectedKey;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        /**
         * Copies both strings from the chosen option; the option object itself is not kept.
         */
        public void setSelected(SelectOption item) {
            selectedKey = item.getKey();
            selectedValue = item.getValue();
        }

        public static enum Type {TEXT, STRING, BOOLEAN, INTEGER, FLOAT, HIDDEN, SELECT}
    }

    /**
     * Immutable key, display value and EAN triple for one SELECT choice. The EAN is "" when the
     * source option had none.
     */
    public static class SelectOption {
        private String key;
        private String value;
        private String ean;

        public SelectOption(String key, String value, String ean) {
            this.key = key;
            this.value = value;
            this.ean = ean;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getEan() {
            return ean;
        }
    }
}
