// Stand-in for Flutter's Android embedding (io.flutter.plugin.common.BinaryMessenger). Messages
// travel as method calls: the codec is only named, and nothing is encoded to bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  void send(String channel, MethodCall call);
}
