// Stand-in for Flutter's Android embedding (io.flutter.embedding.engine.dart.DartExecutor): the
// messenger between Android and Dart. Its Dart side is played by the tests and the start example:
// dartCall sends a method call as Dart would, and callsToDart records what Android invokes on Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  /** Each call Android made to Dart, as "channel method arguments". */
  public final List<String> callsToDart = new ArrayList<>();

  public BinaryMessenger getBinaryMessenger() {
    return this;
  }

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, MethodCall call) {
    // Nothing reaches Dart: the call is only recorded, with its arguments turned to text.
    callsToDart.add(channel + " " + call.method + " " + call.arguments);
  }

  /** Dart's side: calls a method on a channel; the reply may be answered now or later. */
  public Reply dartCall(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      reply.notImplemented();
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), reply);
    }
    return reply;
  }

  /** What Android answered to one call from Dart; a call is answered once. */
  public static final class Reply implements MethodChannel.Result {
    private String answer;

    private void submit(String text) {
      if (answer != null) {
        throw new IllegalStateException("Reply already submitted");
      }
      answer = text;
    }

    @Override
    public void success(Object result) {
      submit("success " + result);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      submit("error " + errorCode + " " + errorMessage);
    }

    @Override
    public void notImplemented() {
      submit("not implemented");
    }

    @Override
    public String toString() {
      return answer == null ? "no answer" : answer;
    }
  }
}
