/*
 * Carries the common fields of a REST reply (HTTP status, business code, messages, timestamp,
 * success flag and a next-link pair) and can render them as a JSON object by hand. json(data,
 * quota) walks the fields in a fixed order and skips nulls. It passes each string value through
 * escape so that quotes and control characters stay valid inside JSON string literals.
 * Response2Helper's factories fill these fields. List2Response adds list fields that json does not
 * write, so a caller who wants them in the output must pass them pre-rendered as data.
 */
package io.gitee.gzcltech.mvp.models.rest.v2;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.StringJoiner;

/**
 * <h1>RESTFul的基础错误返回</h1>
 */
@Schema(title = "HTTP错误返回")
public class Base2Response{
        /**
         * HTTP的状态码
         **/
        @Schema(description = "状态码", title = "状态码", example = "200")
        private Integer statusCode;
        /**
         * 错误码， success状态码为00000
         **/
        @Schema(description = "错误码[00000:成功;其他:失败]", title = "错误码", example = "00000")
        private String code;
        /**
         * 详细信息
         **/
        @Schema(description = "详细信息", title = "详细信息", example = "成功")
        private String message;
        /**
         * Response2Helper's error factories never set this; they put their text in message. It
         * appears in json output only when a caller sets it directly.
         */
        @Schema(description = "错误信息", title = "错误信息")
        private String errorMessage;
        /**
         * 时间
         */
        @Schema(description = "时间(yyyy-MM-dd HH:mm:ss)", title = "时间", example = "2020-01-01 11:00:00")
        private String timestamp;
        /**
         * 是否成功
         */
        @Schema(description = "是否成功", title = "是否成功", example = "true")
        private Boolean success;
        /**
         * 下一页，跳转的URL
         */
        @Schema(description = "下一个URL", title = "下一个URL", example = "http://xx/1")
        private String nextUrl;
        /**
         * 下一页，按钮的描述
         */
        @Schema(description = "下一个描述", title = "下一个描述", example = "更多")
        private String nextDesc;

        /**
         * Renders without a data entry, so the output holds only the non-null base fields; with
         * every field null the result is {}.
         */
        public String json(){
                return json(null, false);
        }

        /**
         * StringJoiner supplies the braces and the commas between entries, so skipped null fields
         * leave no stray separators. When quota is false, data is inserted verbatim and must
         * already be valid JSON (an object, array, number or literal). When quota is true, data is
         * escaped and quoted as a string. Example: code "00000", success true and data "[1,2]"
         * with quota false, all else null, give {"code":"00000","data":[1,2],"success":true}.
         */
        public String json(String data, boolean quota){
                var sj = new StringJoiner(",", "{", "}");
                if(code != null){
                        sj.add("\"code\":\""+escape(code)+"\"");
                }
                if(message != null){
                        sj.add("\"message\":\""+escape(message)+"\"");
                }
                if(errorMessage != null){
                        sj.add("\"errorMessage\":\""+escape(errorMessage)+"\"");
                }
                if(data != null){
                        if(quota){
                                sj.add("\"data\":\""+escape(data)+"\"");
                        }else{
                                sj.add("\"data\":"+data);
                        }
                }
                // statusCode and success are written without quotes, as a JSON number and boolean,
                // using the Integer and Boolean string forms.
                if(statusCode != null){
                        sj.add("\"statusCode\":"+statusCode);
                }
                if(timestamp != null){
                        sj.add("\"timestamp\":\""+escape(timestamp)+"\"");
                }
                if(success != null){
                        sj.add("\"success\":"+success);
                }
                if(nextUrl != null){
                        sj.add("\"nextUrl\":\""+escape(nextUrl)+"\"");
                }
                if(nextDesc != null){
                        sj.add("\"nextDesc\":\""+escape(nextDesc)+"\"");
                }

                return sj.toString();
        }

        /**
         * Escapes one string for a JSON string literal. Quote and backslash get a backslash, and
         * newline, carriage return and tab use their short escapes. Any other character below 0x20
         * becomes six characters: backslash, the letter u and four lowercase hex digits, so char 1
         * becomes backslash, u, 0, 0, 0, 1. Characters from 0x20 up, including non-ASCII, are
         * copied unchanged. json calls this only on non-null values.
         */
        private static String escape(String s){
                // The 16 spare chars let a few escapes fit before the builder has to grow.
                StringBuilder sb = new StringBuilder(s.length() + 16);
                for(int i = 0; i < s.length(); i++){
                        char c = s.charAt(i);
                        switch(c){
                                case '"': sb.append("\\\""); break;
                                case '\\': sb.append("\\\\"); break;
                                case '\n': sb.append("\\n"); break;
                                case '\r': sb.append("\\r"); break;
                                case '\t': sb.append("\\t"); break;
                                default:
                                        if(c < 0x20){
                                                sb.append(String.format("\\u%04x", (int) c));
                                        }else{
                                                sb.append(c);
                                        }
                        }
                }
                return sb.toString();
        }

        public Integer getStatusCode(){
                return this.statusCode;
        }

        public String getCode(){
                return this.code;
        }

        public String getMessage(){
                return this.message;
        }

        public String getErrorMessage(){
                return this.errorMessage;
        }

        public String getTimestamp(){
                return this.timestamp;
        }

        public Boolean getSuccess(){
                return this.success;
        }

        public String getNextUrl(){
                return this.nextUrl;
        }

        public String getNextDesc(){
                return this.nextDesc;
        }

        /**
         * Setters do no checking; any field may be null, which json treats as absent.
         */
        public void setStatusCode(Integer statusCode){
                this.statusCode = statusCode;
        }

        public void setCode(String code){
                this.code = code;
        }

        public void setMessage(String message){
                this.message = message;
        }

        public void setErrorMessage(String errorMessage){
                this.errorMessage = errorMessage;
        }

        public void setTimestamp(String timestamp){
                this.timestamp = timestamp;
        }

        public void setSuccess(Boolean success){
                this.success = success;
        }

        public void setNextUrl(String nextUrl){
                this.nextUrl = nextUrl;
        }

        public void setNextDesc(String nextDesc){
                this.nextDesc = nextDesc;
        }

        /**
         * Lists every field through its getter; null fields print as null.
         */
        public String toString(){
                return "Base2Response(statusCode=" + this.getStatusCode() + ", code=" + this.getCode() + ", message=" + this.getMessage() + ", errorMessage=" + this.getErrorMessage() + ", timestamp=" + this.getTimestamp() + ", success=" + this.getSuccess() + ", nextUrl=" + this.getNextUrl() + ", nextDesc=" + this.getNextDesc() + ")";
        }

}
