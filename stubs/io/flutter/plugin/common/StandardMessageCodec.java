// Stand-in for Flutter's Android embedding (io.flutter.plugin.common.StandardMessageCodec): only
// named, since the stand-in's messages are not encoded.
package io.flutter.plugin.common;

public class StandardMessageCodec {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
