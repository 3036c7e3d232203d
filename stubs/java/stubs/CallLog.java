// Not a class of the real SDKs: the test-readable logs of the TalkingData (com.tendcloud.tenddata,
// com.tendcloud.appcpa) and AppsFlyer (AppsFlyerLib) stand-ins, one instance each.
// Every stand-in call appends one Call (method "Class.method" and its argument values; Context and
// Activity arguments are left out; a Map argument is copied into a TreeMap, so its entries keep a
// stable order and later changes to the caller's map do not show). Thread-safe.
// Tests read calls() or lines() ("Class.method(arg1,arg2)") and reset with clear(); record() is
// for the stand-ins.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CallLog {

    public static final CallLog TALKING_DATA = new CallLog(), APPS_FLYER = new CallLog();

    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, List<Object> args) {
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(method).append('(');
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(String.valueOf(args.get(i)));
            }
            return sb.append(')').toString();
        }
    }

    private final List<Call> mCalls = new ArrayList<Call>();

    private CallLog() {
    }

    public void record(String method, Object... args) {
        Object[] values = args != null ? args.clone() : new Object[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Map) {
                TreeMap<String, Object> sorted = new TreeMap<String, Object>(
                        Comparator.nullsFirst(Comparator.<String>naturalOrder()));
                for (Map.Entry<?, ?> e : ((Map<?, ?>) values[i]).entrySet()) {
                    sorted.put(e.getKey() == null ? null : String.valueOf(e.getKey()), e.getValue());
                }
                values[i] = Collections.unmodifiableMap(sorted);
            }
        }
        Call call = new Call(method, Collections.unmodifiableList(Arrays.asList(values)));
        synchronized (mCalls) {
            mCalls.add(call);
        }
    }

    /** A copy of the calls so far, oldest first. */
    public List<Call> calls() {
        synchronized (mCalls) {
            return new ArrayList<Call>(mCalls);
        }
    }

    /** The calls so far as lines "Class.method(arg1,arg2)", oldest first. */
    public List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (Call call : calls()) {
            lines.add(call.toString());
        }
        return lines;
    }

    public void clear() {
        synchronized (mCalls) {
            mCalls.clear();
        }
    }
}
