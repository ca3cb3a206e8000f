/*
 * Subclass of a_a_a whose overrides forward to static methods of com_a_a_b_a, converting between
 * strings and UTF-8 byte arrays on the way.
 */
package renvano.radio;

import kankan.wheel.widget.adapters.a_a_a;
import kankan.wheel.widget.adapters.com_a_a_b_a;

final class model_w extends a_a_a {
  @Override
  public String a(String str) {
    return com_a_a_b_a.a(str);
  }

  @Override
  public byte[] a(byte[] data) {
    try {
      return new String(com_a_a_b_a.a(data)).getBytes("UTF-8");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public byte[] b(byte[] data) {
    try {
      return com_a_a_b_a.b(new String(data, "UTF-8"));
    }
    catch (Exception e) {
      // Failure here gives an empty array, while a(byte[]) gives null.
      return new byte[0];
    }
  }
}
