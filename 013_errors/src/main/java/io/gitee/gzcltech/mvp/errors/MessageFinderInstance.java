/*
 * Process-wide lookup that tries the working-directory files first and the classpath resources
 * second. The single instance is created lazily by the memoized supplier on the first get(), so
 * the errors.* system properties must be set before then.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Suppliers;

import java.util.Optional;
import java.util.function.Supplier;

public class MessageFinderInstance {

    private final MessageFinder fileMessageFinder = new FileMessageFinder();

    private final MessageFinder resouceMessageFinder = new ResourceMessageFinder();

    public String find(int code) {
        return find(code, Optional.ofNullable(ErrorCodeEnum.resolve(code))
                .map(ErrorCodeEnum::getReasonPhrase)
                .orElse(""));
    }

    public String find(int code, String defaultMessage) {
        // A null fallback makes a miss in both file maps detectable; only then is the classpath
        // finder asked, with the enum's reason phrase or "" as its fallback.
        final String content = this.fileMessageFinder.find(String.valueOf(code), null);
        if (content != null) {
            return content;
        }
        return this.resouceMessageFinder.find(String.valueOf(code), defaultMessage);
    }

    private static final Supplier<MessageFinderInstance> instance = Suppliers.memoize(MessageFinderInstance::new);

    public static MessageFinderInstance get() {
        return instance.get();
    }

}
