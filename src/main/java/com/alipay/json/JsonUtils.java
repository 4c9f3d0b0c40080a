/*
 * Turns an object into a JSON string in two stages: convert passes it through an ordered list of
 * converters built once in the static block, and serialize then formats the converted value
 * according to its runtime type. Objects that no converter accepts make convert throw an
 * IllegalArgumentException, so serialize never reaches its own type branches for them.
 */
package com.alipay.json;

import com.alipay.json.a;
import com.alipay.json.b;
import com.alipay.json.c;
import com.alipay.json.d;
import com.alipay.json.g;
import com.alipay.json.h;
import com.alipay.json.j;
import com.alipay.json.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class JsonUtils {
  private  static List<j> converters;

  static {
    // Order matters: convert stops at the first converter that accepts the class and returns
    // non-null, so earlier entries take precedence over later ones.
    converters = new ArrayList<j>();
    converters.add(new l());
    converters.add(new d());
    converters.add(new c());
    converters.add(new h());
    converters.add(new b());
    converters.add(new a());
    converters.add(new g());
  }

  /**
   * 先用自己定制的Converter转换对象，再将结果序列化为JSON字符串
   */
  public static String serialize(Object obj) {
    String json = null;
    if (obj == null) {
      json = null;
    } else {
      // The branches below test the converted object, not the argument; a null argument skips
      // conversion and returns null.
      obj = convert(obj);
      if (com.alipay.a.b.a.a(obj.getClass())) {
        json = org.a.a.c.c(obj.toString());
      } else if (Collection.class.isAssignableFrom(obj.getClass())) {
        List<?> list = (List<?>) obj;
        org.a.a.b jsonArray = new org.a.a.b(list);
        json = jsonArray.toString();
      } else if (Map.class.isAssignableFrom(obj.getClass())) {
        Map<?, ?> map = (Map<?, ?>) obj;
        org.a.a.c jsonObj = new org.a.a.c(map);
        json = jsonObj.toString();
      } else {
        throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
      }
    }
    return json;
  }

  /**
   * 根据自己定制的Converter将不能直接转化成JSON对象的内容转化成JSONObject或者JSONArray
   */
  public static Object convert(Object obj) {
    Object result = null;
    if (obj != null) {
      for (int i = 0; i < converters.size(); i++) {
        j converter = converters.get(i);
        if (converter.a(obj.getClass())) {
          result = converter.a(obj);
          // A converter that accepts the class but returns null does not end the search; the loop
          // goes on to the later converters.
          if (result != null) {
            break;
          }
        }
      }
      // Reached when no converter both accepted the class and returned non-null; a null argument
      // returns null without consulting any converter.
      if (result == null) {
        throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
      }
    }
    return result;
  }
}
