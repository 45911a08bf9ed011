/*
 * Static factories that build filled-in Base2Response and List2Response replies, plus
 * Object2Response replies carrying one data value. Success factories set code 00000, success true
 * and status 200. Error factories set success false and put the caller's text in message. When no
 * code or status is given, they default to code B0001 and status 500. Every factory stamps the
 * timestamp with System.currentTimeMillis as a decimal string, and the shorter overloads only
 * supply defaults before delegating to the full-argument form.
 */
package io.gitee.gzcltech.mvp.models.rest.v2;

import java.util.List;

public class Response2Helper{

        /**
         * success: 成功
         */
        public static final String CODE_SUCCESS = "00000";
        /**
         * 系统错误
         */
        public static final String CODE_ERROR_SYSTEM = "B0001";

        /**
         * 未认证无权限访问
         */
        public static final String CODE_UNAUTHORIZED_ACCESS = "A0301";

        public static final String CODE_UNKNOWN = "99999";

        /**
         * 成功
         **/
        public static final int STATUS_OK = 200;
        /**
         * 系统错误
         */
        public static final int STATUS_INTERNAL_SERVER_ERROR = 500;

        /**
         * 未认证无权限访问
         */
        public static final int STATUS_UNAUTHORIZED = 401;

        /**
         * Standard HTTP 400 Bad Request, for passing as statusCode to the three-argument error
         * factories.
         */
        public static final int STATUS_BAD_REQUEST = 400;


        /**
         * Standard HTTP 404 Not Found, likewise passed through the explicit statusCode overloads.
         */
        public static final int STATUS_NOT_FOUND = 404;

        /**
         * 创建成功
         */
        public static Base2Response success(){
                // Plain success with no message or data; nextUrl and nextDesc stay null, so json
                // omits them.
                Base2Response res = new Base2Response();
                res.setCode(CODE_SUCCESS);
                res.setSuccess(true);
                res.setStatusCode(STATUS_OK);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                return res;
        }


        /**
         * 返回列表响应
         */
        public static <T> List2Response<T> successForList(List<T> data){
                // Delegates with null next-link values; count and pageTotal stay null because only
                // successForPage sets them.
                return successForList(data, null, null);
        }

        /**
         * 返回列表响应
         */
        public static <T> List2Response<T> successForList(List<T> data, String nextUrl, String nextDesc){
                // data may be null or empty and is stored as the given reference.
                List2Response<T> res = new List2Response<>();
                res.setCode(CODE_SUCCESS);
                res.setData(data);
                res.setSuccess(true);
                res.setStatusCode(STATUS_OK);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                res.setNextUrl(nextUrl);
                res.setNextDesc(nextDesc);
                return res;
        }


        /**
         * 返回分页列表响应
         */
        public static <T> List2Response<T> successForPage(List<T> data, int count, int pages){
                // Example: successForPage(list, 95, 10) yields count 95 and pageTotal 10; the
                // values are stored as given, with no check that pages fits count.
                return successForPage(data, count, pages, null, null);
        }

        /**
         * 返回分页列表响应
         */
        public static <T> List2Response<T> successForPage(List<T> data, int count, int pages, String nextUrl, String nextDesc){
                List2Response<T> res = new List2Response<>();
                res.setCode(CODE_SUCCESS);
                res.setData(data);
                res.setCount(count);
                res.setPageTotal(pages);
                res.setSuccess(true);
                res.setStatusCode(STATUS_OK);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                res.setNextUrl(nextUrl);
                res.setNextDesc(nextDesc);
                return res;
        }

        /**
         * 返回对象响应
         */
        public static <T> Object2Response<T> successForObject(T data){
                // Sets no next-link fields, unlike the list factories.
                Object2Response<T> res = new Object2Response<>();
                res.setCode(CODE_SUCCESS);
                res.setData(data);
                res.setSuccess(true);
                res.setStatusCode(STATUS_OK);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                return res;
        }


        /**
         * 错误返回
         */
        public static Base2Response error(String error){
                // Defaults to code B0001 and status 500, so a caller with only a message gets a
                // system-error reply.
                return error(CODE_ERROR_SYSTEM, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static Base2Response error(String code, String error){
                return error(code, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static Base2Response error(String code, String error, int statusCode){
                // The text goes into message, not errorMessage, and code is stored as given, so a
                // null code is simply left out of json output.
                Base2Response res = new Base2Response();
                res.setCode(code);
                res.setSuccess(false);
                res.setStatusCode(statusCode);
                res.setMessage(error);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                return res;
        }

        /**
         * 错误返回
         */
        public static <T> List2Response<T> errorForList(String error){
                // Same defaults as error(String), but typed as a list reply whose data, count and
                // pageTotal stay null.
                return errorForList(CODE_ERROR_SYSTEM, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static <T> List2Response<T> errorForList(String code, String error){
                return errorForList(code, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static <T> List2Response<T> errorForList(String code, String error, int statusCode){
                List2Response<T> res = new List2Response<>();
                res.setCode(code);
                res.setSuccess(false);
                res.setStatusCode(statusCode);
                res.setMessage(error);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                return res;
        }

        /**
         * 错误返回
         */
        public static <T> Object2Response<T> errorForObject(String error){
                return errorForObject(CODE_ERROR_SYSTEM, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static <T> Object2Response<T> errorForObject(String code, String error){
                return errorForObject(code, error, STATUS_INTERNAL_SERVER_ERROR);
        }

        /**
         * 错误返回
         */
        public static <T> Object2Response<T> errorForObject(String code, String error, int statusCode){
                // Same steps as the other error builders; no data value is set.
                Object2Response<T> res = new Object2Response<>();
                res.setCode(code);
                res.setSuccess(false);
                res.setStatusCode(statusCode);
                res.setMessage(error);
                res.setTimestamp(String.valueOf(System.currentTimeMillis()));
                return res;
        }
}
