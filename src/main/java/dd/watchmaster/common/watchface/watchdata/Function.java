/*
 * Describes an action tied to a key: a target class, package and action, the customization path it
 * changes, and a formula. The result of evaluating the formula is cached in formulaValue. create
 * builds a Function from a parsed attribute map, and find looks one up by key.
 */
package dd.watchmaster.common.watchface.watchdata;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcel;

@Parcel
public class Function {

    String key;
    String className;
    String packageName;
    String action;
    String changeCustom;
    String formula;
    /**
     * Gson skips transient fields, so this cache is never saved as JSON; initFormularValue resets
     * it to "".
     */
    transient String formulaValue = "";

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getChangeCustom() {
        return changeCustom;
    }

    public String getAction() {
        return action;
    }

    public void setFormualValue(String formulaValue) {
        this.formulaValue = formulaValue;
    }

    public void initFormularValue() {
        this.formulaValue = "";
    }

    public boolean isNeedExpression() {
        return this.formulaValue == "";
    }

    public String getFormulaValue() {
        return formulaValue;
    }

    /**
     * Maps attribute names to fields: "function" to key, "path" to changeCustom, and so on; a
     * missing attribute leaves null.
     */
    public static Function create(HashMap<String, String> values) {
        Function f = new Function();
        f.key = values.get("function");
        f.changeCustom = values.get("path");
        f.className = values.get("class_name");
        f.packageName = values.get("package_name");
        f.action = values.get("action");
        f.formula = values.get("formula");
        return f;
    }

    public static Function find(ArrayList<Function> list, String key) {
        for (Function function : list) {
            // StringUtils.equals handles null, so a null key finds the first Function whose key is
            // null; the first match in list order wins.
            if (StringUtils.equals(function.key, key))
                return function;
        }
        return null;
    }

    public String getFormula() {
        return formula;
    }
}
