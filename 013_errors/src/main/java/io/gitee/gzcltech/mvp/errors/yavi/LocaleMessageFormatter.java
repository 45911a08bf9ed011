/*
 * Supplies Yavi with message text. format looks a key up through a file-based finder, then a
 * resource-based one, falls back to the given default template, and renders the result with
 * java.text.MessageFormat. getInstance hands out one shared, lazily created instance.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

import am.ik.yavi.message.MessageFormatter;

import io.gitee.gzcltech.mvp.errors.FileMessageFinder;
import io.gitee.gzcltech.mvp.errors.MessageFinder;
import io.gitee.gzcltech.mvp.errors.ResourceMessageFinder;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Suppliers;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.function.Supplier;

public class LocaleMessageFormatter implements MessageFormatter {

    private final MessageFinder fileMessageFinder = new FileMessageFinder("validator");
    private final MessageFinder resouceMessageFinder = new ResourceMessageFinder("validator");

   /**
    * The file finder gets a null default so that a miss can be detected; only then is the resource
    * finder asked, with the caller's default.
    */
   public String find(String key,String defaultMessage){
        String content = fileMessageFinder.find(key,null);
        if(content!=null) {
            return content;
        }
        return resouceMessageFinder.find(key,defaultMessage);
    }

    @Override
    public String format(String messageKey, String defaultMessageFormat, Object[] args, Locale locale) {
        // double quotes become '' so MessageFormat renders them as a literal quote
        String format = find(messageKey, defaultMessageFormat.replace("\"","''"));
        return new MessageFormat(format).format(args);

    }

    /**
     * Guava's memoize builds the formatter on the first get and returns that same instance on
     * every later call.
     */
    private static final Supplier<LocaleMessageFormatter> instance = Suppliers.memoize(LocaleMessageFormatter::new);

    public static LocaleMessageFormatter getInstance(){
        return instance.get();
    }
}
