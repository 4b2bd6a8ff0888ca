/* Adapter: JSR 356 javax.websocket.CloseReason (b.a = CloseCode, b.b_2 = CloseCodes) under the letter names the code
   uses; received codes map back to the b_2 constants. */
package javax.b;

import javax.websocket.CloseReason;

public final class b {
    final CloseReason real;

    public b(a closeCode, String reasonPhrase) {
        real = new CloseReason(CloseReason.CloseCodes.getCloseCode(closeCode.getCode()), reasonPhrase);
    }

    b(CloseReason real) { this.real = real; }

    public a a() { return b_2.of(real.getCloseCode()); }

    public String b() { return real.getReasonPhrase(); }

    @Override
    public String toString() { return real.toString(); }

    public interface a {
        int getCode();
    }

    public enum b_2 implements a {
        NORMAL_CLOSURE(1000), GOING_AWAY(1001), PROTOCOL_ERROR(1002), CANNOT_ACCEPT(1003), RESERVED(1004),
        NO_STATUS_CODE(1005), CLOSED_ABNORMALLY(1006), NOT_CONSISTENT(1007), VIOLATED_POLICY(1008), TOO_BIG(1009),
        NO_EXTENSION(1010), UNEXPECTED_CONDITION(1011), SERVICE_RESTART(1012), TRY_AGAIN_LATER(1013),
        TLS_HANDSHAKE_FAILURE(1015);

        private final int code;

        b_2(int code) { this.code = code; }

        @Override
        public int getCode() { return code; }

        /**
         * CloseReason.getCloseCode returns its stored CloseCode; here a known number gives the b_2
         * constant and any other gives a new object carrying only that number.
         */
        static a of(final CloseReason.CloseCode c) {
            if (c == null) {
                return null;
            }
            for (b_2 v : values()) {
                if (v.code == c.getCode()) {
                    return v;
                }
            }
            return c::getCode;
        }
    }
}
