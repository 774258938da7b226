/*
 * Static JSON helpers built on one shared Gson instance and org.json. They parse query strings
 * into a JSONObject, convert JSON to and from maps, lists and classes, turn a map into a
 * JSONObject by going through Gson's output, and pretty-print JSON with tab indents. The static
 * block creates the Gson when the class loads, so each method's null fallback applies only if the
 * field were null. getGson also creates it lazily under a lock.
 */
package com.ys7.saas.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil
{
    private static Gson gson;

    private JSONUtil()
    {

    }

    static
    {
        if (gson == null)
        {
            gson = new Gson();
        }
    }

    /**
     * Each segment is split with String.split, so the separator is a regex. The key is the text
     * before the first '=' and the value is everything after it, so "a=1&b=x=y" with "&" gives
     * {"a":"1","b":"x=y"}. A duplicate key keeps its last value. A segment with no '=' makes
     * substring throw; that is caught, and the pairs read so far are returned.
     */
    public static JSONObject queryToJsonObject(String queryString, String separator)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            String[] querys = queryString.split(separator);
            for (int i = 0; i < querys.length; i++)
            {
                String[] keyValue = querys[i].split("=");
                jsonObject.put(keyValue[0], querys[i].substring(keyValue[0].length() + 1));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static Map<Integer, String> fromJsonToIntMap(String json)
    {
        if (gson != null)
        {
            // The TypeToken keeps Integer keys past erasure; Gson parses object keys as integers,
            // and a non-numeric key makes it throw uncaught.
            Type type = new TypeToken<Map<Integer, String>>()
            {
            }.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static Map<?, ?> fromJsonToMap(String json)
    {
        Map<?, ?> map = null;
        if (gson != null)
        {
            // With wildcard types Gson falls back to its default object mapping, so JSON numbers
            // arrive as Double.
            Type type = new TypeToken<Map<?, ?>>()
            {
            }.getType();
            map = gson.fromJson(json, type);
        }
        return map;
    }

    public static String toJson(Object obj)
    {
        if (gson != null)
        {
            return gson.toJson(obj);
        }
        return null;
    }

    /**
     * The caller passes an anonymous TypeToken subclass so the element type reaches Gson.
     */
    public static <T> List<T> fromJsonToList(String json, TypeToken<List<T>> tTypeToken)
    {
        if (gson != null)
        {
            return gson.fromJson(json, tTypeToken.getType());
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type)
    {
        if (gson != null)
        {
            return (T) gson.fromJson(json, type);
        }
        return null;
    }

    /**
     * Round-trips through text: Gson writes the map, and org.json parses the string back; a
     * JSONException is printed and null is returned.
     */
    public static JSONObject mapToJsonObject(Map<?, ?> map)
    {
        if (gson != null)
        {
            String json;
            Type type = new TypeToken<Map<?, ?>>()
            {
            }.getType();
            json = gson.toJson(map, type);
            try
            {
                return new JSONObject(json);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonToClass(String json, Class<T> clat)
    {
        if (gson != null)
        {
            return gson.fromJson(json, clat);
        }
        return null;
    }

    public static Gson getGson()
    {
        if (gson == null)
        {
            synchronized (JSONUtil.class)
            {
                if (gson == null)
                {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }

    /**
     * Re-indents by walking characters one at a time. For example, {"a":[1,2]} becomes "{", tab +
     * "\"a\":[", two tabs + "1,", two tabs + "2", tab + "]", "}" on separate lines. Empty input
     * gives an empty string.
     */
    public static String formatJson(String json)
    {
        StringBuffer result = new StringBuffer();

        int number = 0;

        //遍历输入字符串。
        for (int i = 0; i < json.length(); i++)
        {
            char key = json.charAt(i);

            // 上一段以换行结束时先补缩进
            if (number > 0 && '\n' == result.charAt(result.length() - 1))
            {
                result.append(indentOf(number));
            }

            //1、遇到{  [ 换行，且下一行缩进
            //2、遇到 } ] 换行，当前行缩进
            //3、遇到, 换行
            if ((key == '[') || (key == '{'))
            {
                result.append(key + "\n");
                number++;
            } else if ((key == ']') || (key == '}'))
            {
                result.append("\n");
                number--;
                result.append(indentOf(number));
                result.append(key);
            } else if ((key == ','))
            {
                result.append(key + "\n");
            } else
            {
                result.append(key);
            }
        }

        return result.toString();
    }

    /**
     * 缩进
     */
    private static String indentOf(int num)
    {
        // Appends num tabs; zero or negative gives an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < num; i++)
        {
            sb.append("\t");
        }
        return sb.toString();
    }
}
