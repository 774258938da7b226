/*
 * Turns key names, typed characters and aliases into integer key codes, and turns codes back into
 * names. Four static tables are filled once by initTables under double-checked locking. Every
 * public lookup except toUpperSingleChar calls initTables first while the volatile initialized
 * flag is false. resolveKeyName reduces input to a keyCodeMap key through keyAliases and case
 * variants, and getKeyCode then looks that key up. getModifierCode and isModifierKey use their own
 * modifier table and set, and getKeyName walks keyCodeMap in reverse, from a code to one of its
 * names.
 */
package com.ys7.saas.remote.control.keyboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static state, and every map lookup is case-sensitive, so any tolerance of case comes
 * from the retries inside the lookup methods.
 */
public class EZSaasHIDKeyCodeMapper {

    // 主键盘区域映射表（字符 -> HID code）
    private static Map<String, Integer> keyCodeMap;
    /**
     * Maps modifier names, including generic ones such as "Ctrl" or "Cmd", to the code of a
     * specific left or right key; only getModifierCode reads it.
     */
    private static Map<String, Integer> modifierCodeMap;
    /**
     * Holds the names isModifierKey accepts; it also lists "Meta", which has no entry in
     * modifierCodeMap and reaches a code only through keyAliases.
     */
    private static Set<String> modifierKeys;
    /**
     * Maps alternative names to a name held by keyCodeMap; it is consulted before any case folding
     * and is matched case-sensitively on the trimmed input.
     */
    private static Map<String, String> keyAliases;
    /**
     * Volatile, so a thread that reads true also sees the maps that were filled before the flag
     * was set.
     */
    private static volatile boolean initialized = false;

    /**
     * 初始化映射表
     */
    public static void initTables() {

        // Fast path without locking once the tables exist.
        if (initialized) {
            return;
        }

        synchronized (EZSaasHIDKeyCodeMapper.class) {
            // Checked again under the lock because another thread may have finished building the
            // tables while this one waited.
            if (initialized) {
                return;
            }

            keyCodeMap = new HashMap<>();

            // 字母键
            keyCodeMap.put("a", 4);
            keyCodeMap.put("b", 5);
            keyCodeMap.put("c", 6);
            keyCodeMap.put("d", 7);
            keyCodeMap.put("e", 8);
            keyCodeMap.put("f", 9);
            keyCodeMap.put("g", 10);
            keyCodeMap.put("h", 11);
            keyCodeMap.put("i", 12);
            keyCodeMap.put("j", 13);
            keyCodeMap.put("k", 14);
            keyCodeMap.put("l", 15);
            keyCodeMap.put("m", 16);
            keyCodeMap.put("n", 17);
            keyCodeMap.put("o", 18);
            keyCodeMap.put("p", 19);
            keyCodeMap.put("q", 20);
            keyCodeMap.put("r", 21);
            keyCodeMap.put("s", 22);
            keyCodeMap.put("t", 23);
            keyCodeMap.put("u", 24);
            keyCodeMap.put("v", 25);
            keyCodeMap.put("w", 26);
            keyCodeMap.put("x", 27);
            keyCodeMap.put("y", 28);
            keyCodeMap.put("z", 29);

            // 数字键（上排）
            keyCodeMap.put("1", 30);
            // Each shifted symbol shares the code of the key it sits on, so "!" and "1" both give
            // 30; the code alone does not say whether Shift must be held.
            keyCodeMap.put("!", 30);
            keyCodeMap.put("2", 31);
            keyCodeMap.put("@", 31);
            keyCodeMap.put("3", 32);
            keyCodeMap.put("#", 32);
            keyCodeMap.put("4", 33);
            keyCodeMap.put("$", 33);
            keyCodeMap.put("5", 34);
            keyCodeMap.put("%", 34);
            keyCodeMap.put("6", 35);
            keyCodeMap.put("^", 35);
            keyCodeMap.put("7", 36);
            keyCodeMap.put("&", 36);
            keyCodeMap.put("8", 37);
            keyCodeMap.put("*", 37);
            keyCodeMap.put("9", 38);
            keyCodeMap.put("(", 38);
            keyCodeMap.put("0", 39);
            keyCodeMap.put(")", 39);

            // 功能键
            keyCodeMap.put("\n", 40);
            // Both line-break characters give 40, the same code as "Enter".
            keyCodeMap.put("\r", 40);
            keyCodeMap.put("\b", 42);
            keyCodeMap.put("\t", 43);
            keyCodeMap.put(" ", 44);

            // 符号键
            keyCodeMap.put("-", 45);
            keyCodeMap.put("_", 45);
            // Two-character names that list both symbols of a key also give that key's code; since
            // they are longer than one character, the exact lookup in resolveKeyName finds them.
            keyCodeMap.put("-_", 45);
            keyCodeMap.put("=", 46);
            keyCodeMap.put("+", 46);
            keyCodeMap.put("=+", 46);
            keyCodeMap.put("[", 47);
            keyCodeMap.put("{", 47);
            keyCodeMap.put("{[", 47);
            keyCodeMap.put("]", 48);
            keyCodeMap.put("}", 48);
            keyCodeMap.put("]}", 48);
            keyCodeMap.put("\\", 49);
            keyCodeMap.put("|", 49);
            keyCodeMap.put("\\|", 49);
            keyCodeMap.put(";", 51);
            keyCodeMap.put(":", 51);
            keyCodeMap.put(":;", 51);
            keyCodeMap.put("'", 52);
            keyCodeMap.put("\"", 52);
            keyCodeMap.put("\"'", 52);
            keyCodeMap.put("`", 53);
            keyCodeMap.put("~", 53);
            keyCodeMap.put("~`", 53);
            keyCodeMap.put(",", 54);
            keyCodeMap.put("<", 54);
            keyCodeMap.put("<,", 54);
            keyCodeMap.put(".", 55);
            keyCodeMap.put(">", 55);
            keyCodeMap.put(">.", 55);
            keyCodeMap.put("/", 56);
            keyCodeMap.put("?", 56);
            keyCodeMap.put("?/", 56);

            // 功能键 F1-F12
            keyCodeMap.put("F1", 58);
            keyCodeMap.put("F2", 59);
            keyCodeMap.put("F3", 60);
            keyCodeMap.put("F4", 61);
            keyCodeMap.put("F5", 62);
            keyCodeMap.put("F6", 63);
            keyCodeMap.put("F7", 64);
            keyCodeMap.put("F8", 65);
            keyCodeMap.put("F9", 66);
            keyCodeMap.put("F10", 67);
            keyCodeMap.put("F11", 68);
            keyCodeMap.put("F12", 69);

            // 特殊键
            keyCodeMap.put("Print Screen", 70);
            keyCodeMap.put("PrtScr", 70);
            keyCodeMap.put("Scroll Lock", 71);
            keyCodeMap.put("ScrLK", 71);
            keyCodeMap.put("Pause", 72);
            keyCodeMap.put("Break", 72);

            keyCodeMap.put("Insert", 73);
            keyCodeMap.put("Ins", 73);
            keyCodeMap.put("Home", 74);
            keyCodeMap.put("Page Up", 75);
            keyCodeMap.put("PgUp", 75);
            keyCodeMap.put("Delete Forward", 76);
            keyCodeMap.put("Del", 76);
            keyCodeMap.put("End", 77);
            keyCodeMap.put("Page Down", 78);
            keyCodeMap.put("PgDn", 78);

            // 方向键
            keyCodeMap.put("→", 79);
            keyCodeMap.put("Right Arrow", 79);
            keyCodeMap.put("←", 80);
            keyCodeMap.put("Left Arrow", 80);
            keyCodeMap.put("↓", 81);
            keyCodeMap.put("Down Arrow", 81);
            keyCodeMap.put("↑", 82);
            keyCodeMap.put("Up Arrow", 82);

            // 小键盘键
            keyCodeMap.put("Num Lock", 83);
            keyCodeMap.put("Numpad /", 84);
            keyCodeMap.put("Numpad *", 85);
            keyCodeMap.put("Numpad -", 86);
            keyCodeMap.put("Numpad +", 87);
            keyCodeMap.put("Numpad Enter", 88);
            keyCodeMap.put("Numpad 1", 89);
            keyCodeMap.put("Numpad 2", 90);
            keyCodeMap.put("Numpad 3", 91);
            keyCodeMap.put("Numpad 4", 92);
            keyCodeMap.put("Numpad 5", 93);
            keyCodeMap.put("Numpad 6", 94);
            keyCodeMap.put("Numpad 7", 95);
            keyCodeMap.put("Numpad 8", 96);
            keyCodeMap.put("Numpad 9", 97);
            keyCodeMap.put("Numpad 0", 98);
            keyCodeMap.put("Numpad .", 99);

            // 功能键别名
            keyCodeMap.put("Menu", 101);
            // These named entries repeat codes already given to characters, e.g. "Tab" and "\t"
            // both give 43.
            keyCodeMap.put("Caps Lock", 57);
            keyCodeMap.put("Tab", 43);
            keyCodeMap.put("Enter", 40);
            keyCodeMap.put("Backspace", 42);
            keyCodeMap.put("Space", 44);
            keyCodeMap.put("Escape", 41);
            keyCodeMap.put("Esc", 41);

            // 修饰键
            keyCodeMap.put("Left Ctrl", 224);
            keyCodeMap.put("Left Shift", 225);
            keyCodeMap.put("Left Alt", 226);
            keyCodeMap.put("Left GUI", 227);
            keyCodeMap.put("Right Ctrl", 228);
            keyCodeMap.put("Right Shift", 229);
            keyCodeMap.put("Right Alt", 230);
            keyCodeMap.put("Right GUI", 231);

            // 修饰键映射表
            modifierCodeMap = new HashMap<>();
            modifierCodeMap.put("Left Ctrl", 224);
            modifierCodeMap.put("Ctrl", 224);
            modifierCodeMap.put("Control", 224);
            modifierCodeMap.put("Left Shift", 225);
            modifierCodeMap.put("Shift", 225);
            modifierCodeMap.put("Left Alt", 226);
            modifierCodeMap.put("Alt", 226);
            modifierCodeMap.put("Option", 226);
            modifierCodeMap.put("Left GUI", 227);
            modifierCodeMap.put("GUI", 227);
            modifierCodeMap.put("Win", 227);
            modifierCodeMap.put("Cmd", 227);
            modifierCodeMap.put("Command", 227);
            modifierCodeMap.put("Right Ctrl", 228);
            modifierCodeMap.put("Right Shift", 229);
            modifierCodeMap.put("Right Alt", 230);
            modifierCodeMap.put("Right GUI", 231);

            // 修饰键集合
            modifierKeys = new HashSet<>();
            modifierKeys.add("Ctrl");
            modifierKeys.add("Left Ctrl");
            modifierKeys.add("Right Ctrl");
            modifierKeys.add("Shift");
            modifierKeys.add("Left Shift");
            modifierKeys.add("Right Shift");
            modifierKeys.add("Alt");
            modifierKeys.add("Left Alt");
            modifierKeys.add("Right Alt");
            modifierKeys.add("GUI");
            modifierKeys.add("Left GUI");
            modifierKeys.add("Right GUI");
            modifierKeys.add("Cmd");
            modifierKeys.add("Option");
            modifierKeys.add("Command");
            modifierKeys.add("Control");
            modifierKeys.add("Win");
            modifierKeys.add("Meta");

            // 按键别名映射
            keyAliases = new HashMap<>();

            // 修饰键映射
            keyAliases.put("Ctrl", "Left Ctrl");
            keyAliases.put("Control", "Left Ctrl");
            keyAliases.put("Shift", "Left Shift");
            keyAliases.put("Alt", "Left Alt");
            keyAliases.put("Option", "Left Alt");
            keyAliases.put("Win", "Left GUI");
            keyAliases.put("Meta", "Left GUI");
            keyAliases.put("Cmd", "Left GUI");
            keyAliases.put("Command", "Left GUI");

            // 方向键映射
            keyAliases.put("←", "Left Arrow");
            keyAliases.put("→", "Right Arrow");
            keyAliases.put("↑", "Up Arrow");
            keyAliases.put("↓", "Down Arrow");
            keyAliases.put("Left", "Left Arrow");
            keyAliases.put("Right", "Right Arrow");
            keyAliases.put("Up", "Up Arrow");
            keyAliases.put("Down", "Down Arrow");

            // 特殊键映射
            keyAliases.put("Enter", "Enter");
            keyAliases.put("Return", "Enter");
            keyAliases.put("Esc", "Escape");
            keyAliases.put("Escape", "Escape");
            keyAliases.put("Space", "Space");
            keyAliases.put("Backspace", "Backspace");
            keyAliases.put("Tab", "Tab");
            keyAliases.put("Del", "Del");
            keyAliases.put("Delete", "Del");
            keyAliases.put("Ins", "Ins");
            keyAliases.put("Insert", "Ins");
            keyAliases.put("Home", "Home");
            keyAliases.put("End", "End");
            keyAliases.put("PgUp", "Page Up");
            keyAliases.put("PgDn", "Page Down");
            keyAliases.put("Page Up", "Page Up");
            keyAliases.put("Page Down", "Page Down");
            keyAliases.put("Caps", "Caps Lock");
            keyAliases.put("CapsLock", "Caps Lock");

            // 功能键映射
            keyAliases.put("F1", "F1");
            keyAliases.put("F2", "F2");
            keyAliases.put("F3", "F3");
            keyAliases.put("F4", "F4");
            keyAliases.put("F5", "F5");
            keyAliases.put("F6", "F6");
            keyAliases.put("F7", "F7");
            keyAliases.put("F8", "F8");
            keyAliases.put("F9", "F9");
            keyAliases.put("F10", "F10");
            keyAliases.put("F11", "F11");
            keyAliases.put("F12", "F12");

            // Must stay the last step: the flag lets other threads skip the lock, so setting it
            // earlier would let them read maps that are still being filled.
            initialized = true;
        }
    }

    /**
     * 将单字符转为大写
     */
    public static String toUpperSingleChar(String key) {
        // Null and empty input both give null rather than the input.
        if (key == null || key.isEmpty()) {
            return null;
        }
        // Only one-character names are upper-cased, e.g. "a" becomes "A" while "Home" is kept as
        // it is.
        if (key.length() == 1) {
            return key.toUpperCase();
        }
        return key;
    }

    /**
     * 获取按键对应的HID代码
     * @param key 按键名称（支持大小写）
     * @return HID代码，如果未找到返回-1
     */
    public static int getKeyCode(String key) {
        // Builds the tables on first use, so callers need not call initTables themselves.
        if (!initialized) {
            initTables();
        }

        if (key == null || key.isEmpty()) {
            return -1;
        }

        // 标准化按键名称
        String canonicalKey = resolveKeyName(key);
        // Null comes back for input that is only whitespace and is not a keyCodeMap key, such as
        // two spaces.
        if (canonicalKey == null) {
            return -1;
        }

        // 尝试多种格式查找
        Integer code = keyCodeMap.get(canonicalKey);
        if (code != null) return code;

        String lower = canonicalKey.toLowerCase();
        code = keyCodeMap.get(lower);
        if (code != null) return code;

        String capitalized = capitalizeFirst(canonicalKey);
        code = keyCodeMap.get(capitalized);
        if (code != null) return code;

        // A result of -1 means no table entry, e.g. "ctrl": it has no alias, and neither "ctrl"
        // nor "Ctrl" is a keyCodeMap key.
        return -1;
    }

    /**
     * 获取修饰键对应的HID代码
     * @param key 修饰键名称
     * @return 修饰键HID代码，如果未找到返回-1
     */
    public static int getModifierCode(String key) {
        if (!initialized) {
            initTables();
        }

        if (key == null || key.isEmpty()) {
            return -1;
        }

        // Unlike resolveKeyName, this does not reject input that trims to empty; such input finds
        // no entry and ends at -1.
        String trimmed = key.trim();
        // The alias lookup is case-sensitive, so "Meta" maps to "Left GUI" (227), while "meta"
        // finds nothing at any step and gives -1.
        String canonical = keyAliases.get(trimmed);
        if (canonical == null) {
            canonical = trimmed;
        }

        Integer code = modifierCodeMap.get(canonical);
        if (code != null) return code;

        // Only the first letter is raised, so "shift" finds "Shift" (225), while "right alt"
        // becomes "Right alt" and fails.
        code = modifierCodeMap.get(capitalizeFirst(canonical));
        if (code != null) return code;

        return -1;
    }

    /**
     * Checks the name against modifierKeys as trimmed and again with its first letter upper-cased,
     * e.g. "cmd" matches "Cmd"; no alias resolution is done, so "LEFT CTRL" gives false.
     */
    public static boolean isModifierKey(String key) {
        if (!initialized) {
            initTables();
        }

        // Empty strings are not rejected here, but they match nothing.
        if (key == null) {
            return false;
        }
        String trimmed = key.trim();
        return modifierKeys.contains(trimmed) ||
                modifierKeys.contains(capitalizeFirst(trimmed));
    }

    /**
     * 标准化按键名称，将别名转换为标准名称
     * @param key 原始按键名称
     * @return 标准化后的按键名称
     */
    public static String resolveKeyName(String key) {
        // The null check runs before the tables are built, so null or empty input never triggers
        // initialization.
        if (key == null || key.isEmpty()) {
            return null;
        }

        if (!initialized) {
            initTables();
        }

        // trim() strips every character up to U+0020, so a key made only of such characters, e.g.
        // "\n" or a single space, is looked up as given.
        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            // E.g. "\t" is a key and comes back unchanged, later giving 43, while two spaces give
            // null.
            return keyCodeMap.containsKey(key) ? key : null;
        }

        // Aliases take priority over every other rule, including the single-character rule below.
        String canonical = keyAliases.get(trimmed);
        if (canonical != null) {
            return canonical;
        }

        // A single non-letter character is returned even when keyCodeMap lacks it, e.g. "€", and
        // getKeyCode then gives -1.
        if (trimmed.length() == 1) {
            char c = trimmed.charAt(0);
            // Letters fold to lower case because only lower-case letters are keys, e.g. "Q" gives
            // "q" and then code 20.
            if (Character.isLetter(c)) {
                return trimmed.toLowerCase();
            }
            return trimmed;
        }

        // The exact match comes first, so names that are already canonical, like "Page Up", are
        // not altered.
        if (keyCodeMap.containsKey(trimmed)) {
            return trimmed;
        }

        String lower = trimmed.toLowerCase();
        if (keyCodeMap.containsKey(lower)) {
            return lower;
        }

        // Catches names typed in lower case, e.g. "home" gives "Home" (74) and "f5" gives "F5"
        // (62).
        String capitalized = capitalizeFirst(trimmed);
        if (keyCodeMap.containsKey(capitalized)) {
            return capitalized;
        }

        // Falls back to the trimmed input, so a non-null result does not mean the name exists;
        // getKeyCode returns -1 for such a name.
        return trimmed;
    }

    /**
     * Scans keyCodeMap for the first entry with this code and returns null when none matches.
     */
    public static String getKeyName(int code) {
        if (!initialized) {
            initTables();
        }
        // Many names share a code, e.g. 30 for "1" and "!", and HashMap iteration order is
        // unspecified, so the order of the put calls does not decide which name is returned.
        for (Map.Entry<String, Integer> entry : keyCodeMap.entrySet()) {
            // The Integer value is unboxed before comparison, so codes outside the Integer cache
            // range, such as 224, still compare by value.
            if (entry.getValue() == code) {
                return toUpperSingleChar(entry.getKey());
            }
        }
        return null;
    }

    /**
     * 首字母大写
     */
    private static String capitalizeFirst(String str) {
        // Null and empty strings are returned unchanged.
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Only the first character changes and the rest keeps its case, so "LEFT" stays "LEFT".
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
