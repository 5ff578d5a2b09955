// Stand-in of the platform's multi-language text: one language, one value.
package kd.bos.dataentity.entity;

import com.fasterxml.jackson.annotation.JsonValue;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @JsonValue
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
