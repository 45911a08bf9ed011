package io.gitee.gzcltech.mvp.commons;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * 时间工具
 */
public class MoreDates {

    /**
     * 默认时间格式{@code yyyy-MM-dd HH:mm:ss}
     */
    public static final DateTimeFormatter DEFAULT_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 短时间格式{@code yyyy-MM-dd}的长度
     */
    private static final int DATE_FORMATTER_LENGTH = "yyyy-MM-dd".length();

    /**
     * 返回当前时间
     *
     * @return 当前时间
     */
    public static Date now() {
        return Date.from(Instant.now());
    }

    /**
     * 返回昨天时间
     *
     * @return 昨天时间
     */
    public static Date yesterday() {
        Instant instant = Instant.now().minus(Duration.ofDays(1));
        return Date.from(instant);
    }

    /**
     * 返回明天时间
     *
     * @return 明天时间
     */
    public static Date tomorrow() {
        Instant instant = Instant.now().plus(Duration.ofDays(1));
        return Date.from(instant);
    }

    /**
     * 昨天0点0分0秒
     *
     * @return 昨天0点0分0秒
     */
    public static Date yesterdayAtStartOfDay() {
        Instant instant = Instant.now().minus(Duration.ofDays(1));
        return fromLocalDateTime(LocalDateTime.ofInstant(instant, SystemSettings.zoneId()).toLocalDate().atStartOfDay());
    }

    /**
     * 明天0点0分0秒
     *
     * @return 明天0点0分0秒
     */
    public static Date tomorrowAtStartOfDay() {
        Instant instant = Instant.now().plus(Duration.ofDays(1));
        return fromLocalDateTime(LocalDateTime.ofInstant(instant, SystemSettings.zoneId()).toLocalDate().atStartOfDay());
    }

    /**
     * 格式化时间为指定格式的字符串
     *
     * @param date   时间
     * @param format 格式字符串
     * @return 时间字符串
     */
    public static String format(Date date, String format) {
        return toLocalDateTime(date).format(DateTimeFormatter.ofPattern(format));
    }

    /**
     * 格式化时间为指定格式的字符串
     *
     * @param date   时间
     * @param format 格式
     * @return 时间字符串
     */
    public static String format(Date date, DateTimeFormatter format) {
        return toLocalDateTime(date).format(format);
    }

    /**
     * 格式化时间为yyyy-MM-dd HH:mm:ss的字符串
     *
     * @param date 时间
     * @return 时间字符串
     */
    public static String format(Date date) {
        return toLocalDateTime(date).format(DEFAULT_DATE_TIME_FORMATTER);
    }

    /**
     * 格式化时间为{@link DateTimeFormatter#ISO_LOCAL_DATE}格式的字符串, 即yyyy-MM-dd
     *
     * @param date 时间
     * @return 格式化字符串
     */
    public static String formatLocalDate(Date date) {
        return toLocalDate(date).format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * 解析指定格式的时间字串
     *
     * @param dateTimeString 时间字符串
     * @param formatter      格式
     * @return 时间
     */
    public static Date parse(String dateTimeString, String formatter) {
        return fromLocalDateTime(LocalDateTime.parse(dateTimeString, DateTimeFormatter.ofPattern(formatter)));
    }

    /**
     * 解析指定格式的时间字串
     *
     * @param dateTimeString 时间字符串
     * @param formatter      格式
     * @return 时间
     */
    public static Date parse(String dateTimeString, DateTimeFormatter formatter) {
        return fromLocalDateTime(LocalDateTime.parse(dateTimeString, formatter));
    }

    /**
     * 解析ISO格式时间字串
     *
     * @param dateTimeString 时间字符串
     * @return 时间
     * @see DateTimeFormatter#ISO_LOCAL_DATE_TIME
     */
    public static Date parseISO(String dateTimeString) {
        return fromLocalDateTime(LocalDateTime.parse(dateTimeString));
    }

    /**
     * 智能解析时间字符串
     * <p>支持:</p>
     *
     * <ul>
     *     <li>{@code yyyy-MM-dd}格式, 精确到天, 值为{@link LocalDate#atStartOfDay()}, 即0点0分0秒</li>
     *     <li>{@code yyyy-MM-dd HH:mm:ss}格式, 精确到秒</li>
     * </ul>
     *
     * @param dateTimeString 时间字符串
     * @return 时间
     */
    public static Date parse(String dateTimeString) {

        if (dateTimeString.length() == DATE_FORMATTER_LENGTH) {
            return fromLocalDate(LocalDate.parse(dateTimeString, DateTimeFormatter.ISO_LOCAL_DATE));
        }

        return parse(dateTimeString, DEFAULT_DATE_TIME_FORMATTER);
    }

    /**
     * LocalDateTime转换成时间, 使用指定时区
     *
     * @param localDateTime {@link LocalDateTime}
     * @param zoneId        时区
     * @return 时间
     */
    public static Date fromLocalDateTime(LocalDateTime localDateTime, ZoneId zoneId) {
        return Date.from(localDateTime.atZone(zoneId).toInstant());
    }

    /**
     * LocalDateTime转换成时间, 使用{@link SystemSettings#zoneId()}
     *
     * @param localDateTime {@link LocalDateTime}
     * @return 时间
     */
    public static Date fromLocalDateTime(LocalDateTime localDateTime) {
        return fromLocalDateTime(localDateTime, SystemSettings.zoneId());
    }

    /**
     * LocalDate转换成时间, 使用{@link SystemSettings#zoneId()}
     *
     * @param date {@link LocalDate}
     * @return 时间
     */
    public static Date fromLocalDate(LocalDate date) {
        return fromLocalDateTime(date.atStartOfDay());
    }

    /**
     * 指定时间所在年的第一天(忽略时间)
     *
     * @param dateTime 日期时间
     * @return 第一天
     */
    public static Date beginDayOfYear(Date dateTime) {
        return fromLocalDate(toLocalDate(dateTime).with(TemporalAdjusters.firstDayOfYear()));
    }

    /**
     * 指定时间所在年的最后一天(忽略时间)
     *
     * @param dateTime 日期时间
     * @return 最后一天
     */
    public static Date endDayOfYear(Date dateTime) {
        return fromLocalDate(toLocalDate(dateTime).with(TemporalAdjusters.lastDayOfYear()));
    }

    /**
     * 指定时间月份的第一天(忽略时间)
     *
     * @param dateTime 日期时间
     * @return 第一天
     */
    public static Date beginDayOfMonth(Date dateTime) {
        return fromLocalDate(toLocalDate(dateTime).with(TemporalAdjusters.firstDayOfMonth()));
    }

    /**
     * 指定时间月份的最后一天(忽略时间)
     *
     * @param dateTime 日期时间
     * @return 最后一天
     */
    public static Date endDayOfMonth(Date dateTime) {
        return fromLocalDate(toLocalDate(dateTime).with(TemporalAdjusters.lastDayOfMonth()));
    }

    /**
     * 今天或之前最近的指定星期的日期
     * <ul>
     *     <li>{@link DayOfWeek#MONDAY}: 周一</li>
     *     <li>{@link DayOfWeek#TUESDAY}: 周二</li>
     * </ul>
     *
     * @param dayOfWeek 星期
     * @return 该日期的0点0分0秒
     */
    public static Date previousDayOfWeek(DayOfWeek dayOfWeek) {
        return previousDayOfWeek(now(), dayOfWeek);
    }

    /**
     * 今天或之后最近的指定星期的日期
     * <ul>
     *     <li>{@link DayOfWeek#MONDAY}: 周一</li>
     *     <li>{@link DayOfWeek#TUESDAY}: 周二</li>
     * </ul>
     *
     * @param dayOfWeek 星期
     * @return 该日期的0点0分0秒
     */
    public static Date nextDayOfWeek(DayOfWeek dayOfWeek) {
        return nextDayOfWeek(now(), dayOfWeek);
    }

    /**
     * 指定日期当天或之前最近的指定星期的日期
     * <ul>
     *     <li>{@link DayOfWeek#MONDAY}: 周一</li>
     *     <li>{@link DayOfWeek#TUESDAY}: 周二</li>
     * </ul>
     *
     * @param datetime  日期
     * @param dayOfWeek 星期
     * @return 该日期的0点0分0秒
     */
    public static Date previousDayOfWeek(Date datetime, DayOfWeek dayOfWeek) {
        return fromLocalDate(toLocalDate(datetime).with(TemporalAdjusters.previousOrSame(dayOfWeek)));
    }

    /**
     * 指定日期当天或之后最近的指定星期的日期
     * <ul>
     *     <li>{@link DayOfWeek#MONDAY}: 周一</li>
     *     <li>{@link DayOfWeek#TUESDAY}: 周二</li>
     * </ul>
     *
     * @param datetime  日期
     * @param dayOfWeek 星期
     * @return 该日期的0点0分0秒
     */
    public static Date nextDayOfWeek(Date datetime, DayOfWeek dayOfWeek) {
        return fromLocalDate(toLocalDate(datetime).with(TemporalAdjusters.nextOrSame(dayOfWeek)));
    }

    /**
     * 返回指定时间的0点0分0秒
     *
     * @param dateTime 日期时间
     * @return 指定时间当天的0点0分0秒
     */
    public static Date beginOfDay(Date dateTime) {
        return fromLocalDate(toLocalDate(dateTime));
    }

    /**
     * 返回今天的0点0分0秒
     *
     * @return 今天的0点0分0秒
     */
    public static Date beginOfDay() {
        return beginOfDay(new Date());
    }

    /**
     * @return 今天23点59分59秒
     */
    public static Date endOfDay() {
        return endOfDay(new Date());
    }

    /**
     * @param dateTime 日期
     * @return 指定日期23点59分59秒
     */
    public static Date endOfDay(Date dateTime) {
        LocalDate localDate = toLocalDate(dateTime);
        return fromLocalDateTime(localDate.atStartOfDay()
                .plus(Duration.ofDays(1))
                .minus(Duration.ofMillis(1)));
    }

    /**
     * Date转换成LocalDateTime, 使用{@link SystemSettings#zoneId()}
     *
     * @param date 时间
     * @return {@link LocalDateTime}
     */
    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(toInstant(date), SystemSettings.zoneId());
    }

    /**
     * Date转换成LocalDate, 使用{@link SystemSettings#zoneId()}
     *
     * @param date 时间
     * @return {@link LocalDate}
     */
    public static LocalDate toLocalDate(Date date) {
        return toLocalDateTime(date).toLocalDate();
    }

    /**
     * 检查两个时间是否是同一天
     *
     * @param from 时间1
     * @param to   时间2
     * @return true: 同一天
     */
    public static boolean isSameDay(Date from, Date to) {
        return toLocalDateTime(from).toLocalDate().equals(toLocalDateTime(to).toLocalDate());
    }

    /**
     * 比较时间先后
     *
     * @param from 时间
     * @param to   另外一个时间
     * @return 负数表示{@code from} < {@code to}
     */
    public static int compare(Date from, Date to) {
        return from.compareTo(to);
    }

    /**
     * 检查日期是否早于参考时间
     *
     * @param dateTime 日期
     * @param to       参考时间
     * @return true: 日期早于参考时间
     */
    public static boolean isBefore(Date dateTime, Date to) {
        return toInstant(dateTime).isBefore(toInstant(to));
    }

    /**
     * 检查日期是否晚于参考时间
     *
     * @param dateTime 日期
     * @param to       参考时间
     * @return true: 日期晚于参考时间
     */
    public static boolean isAfter(Date dateTime, Date to) {
        return toInstant(dateTime).isAfter(toInstant(to));
    }

    /**
     * 指定时间增加{@code duration}
     *
     * @param date     日期
     * @param duration 偏移量
     * @return 新的时间
     */
    public static Date plus(Date date, Duration duration) {
        return Date.from(toInstant(date).plus(duration));
    }

    /**
     * 指定时间减少{@code duration}
     *
     * @param date     日期
     * @param duration 偏移量
     * @return 新的时间
     */
    public static Date minus(Date date, Duration duration) {
        return Date.from(toInstant(date).minus(duration));
    }

    /**
     * 增加{@code daysToAdd}数量的天
     *
     * @param date      日期
     * @param daysToAdd 天数
     * @return 指定时间增加{@code daysToAdd}天
     */
    public static Date plusDays(Date date, int daysToAdd) {
        return plus(date, Duration.ofDays(daysToAdd));
    }

    /**
     * 增加{@code millisToAdd}数量的毫秒
     *
     * @param date        日期
     * @param millisToAdd 毫秒数
     * @return 指定时间增加{@code millisToAdd}毫秒
     */
    public static Date plusMillis(Date date, long millisToAdd) {
        return Date.from(toInstant(date).plusMillis(millisToAdd));
    }

    /**
     * 增加{@code secondsToAdd}数量的秒
     *
     * @param date        日期
     * @param secondsToAdd 秒数
     * @return 指定时间增加{@code secondsToAdd}秒
     */
    public static Date plusSeconds(Date date, long secondsToAdd) {
        return Date.from(toInstant(date).plusSeconds(secondsToAdd));
    }

    /**
     * 指定时间增加{@code weeksToAdd}周的0点0分0秒
     *
     * @param date        日期
     * @param weeksToAdd 偏移周数
     * @return 新的{@link Date}
     */
    public static Date plusWeeksAtStartDay(Date date, int weeksToAdd) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        return fromLocalDateTime(localDate.plusWeeks(weeksToAdd).atStartOfDay());
    }

    /**
     * 指定时间增加{@code weeksToAdd}周
     *
     * @param date        日期
     * @param weeksToAdd 偏移周数
     * @return 新的{@link Date}
     */
    public static Date plusWeeks(Date date, int weeksToAdd) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.plusWeeks(weeksToAdd).atTime(localTime));
    }

    /**
     * 指定时间增加{@code monthsToAdd}月
     *
     * @param date         日期
     * @param monthsToAdd 偏移月数
     * @return 新的{@link Date}
     */
    public static Date plusMonths(Date date, int monthsToAdd) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.plusMonths(monthsToAdd).atTime(localTime));
    }

    /**
     * 指定时间增加{@code yearsToAdd}年
     *
     * @param date        日期
     * @param yearsToAdd 偏移年数
     * @return 新的{@link Date}
     */
    public static Date plusYears(Date date, int yearsToAdd) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.plusYears(yearsToAdd).atTime(localTime));
    }

    /**
     * 减少{@code millisToSubtract}数量的毫秒
     *
     * @param date        日期
     * @param millisToSubtract 毫秒数
     * @return 指定时间减少{@code millisToSubtract}毫秒
     */
    public static Date minusMillis(Date date, long millisToSubtract) {
        return Date.from(toInstant(date).minusMillis(millisToSubtract));
    }

    /**
     * 减少{@code secondsToSubtract}数量的秒
     *
     * @param date        日期
     * @param secondsToSubtract 秒数
     * @return 指定时间减少{@code secondsToSubtract}秒
     */
    public static Date minusSeconds(Date date, long secondsToSubtract) {
        return Date.from(toInstant(date).minusSeconds(secondsToSubtract));
    }

    /**
     * 指定时间减少{@code daysToSubtract}天
     *
     * @param date            日期
     * @param daysToSubtract 天数
     * @return 新的时间
     */
    public static Date minusDays(Date date, int daysToSubtract) {
        return minus(date, Duration.ofDays(daysToSubtract));
    }

    /**
     * 指定时间减少{@code weeksToSubtract}周
     *
     * @param date             日期
     * @param weeksToSubtract 偏移周数
     * @return 新的时间
     */
    public static Date minusWeeks(Date date, int weeksToSubtract) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.minusWeeks(weeksToSubtract).atTime(localTime));
    }

    /**
     * 指定时间减少{@code monthsToSubtract}月
     *
     * @param date              日期
     * @param monthsToSubtract 偏移月数
     * @return 新的时间
     */
    public static Date minusMonths(Date date, int monthsToSubtract) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.minusMonths(monthsToSubtract).atTime(localTime));
    }

    /**
     * 指定时间减少{@code yearsToSubtract}年
     *
     * @param date             日期
     * @param yearsToSubtract 偏移量
     * @return 新的时间
     */
    public static Date minusYears(Date date, int yearsToSubtract) {
        LocalDateTime localDateTime = toLocalDateTime(date);
        LocalDate localDate = localDateTime.toLocalDate();
        LocalTime localTime = localDateTime.toLocalTime();
        return fromLocalDateTime(localDate.minusYears(yearsToSubtract).atTime(localTime));
    }

    /**
     * 计算两个时间间隔, 相隔{@code end - from}
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @param unit 间隔单位
     * @return 间隔
     */
    public static long between(Date from, Date end, ChronoUnit unit) {
        Instant begin = toInstant(from);
        return begin.until(toInstant(end), unit);
    }

    /**
     * 计算和当前时间的间隔, 相隔{@code now - from}
     *
     * @param from 开始时间 包含
     * @param unit 间隔单位
     * @return 间隔
     */
    public static long between(Date from, ChronoUnit unit) {
        return between(from, now(), unit);
    }

    /**
     * 计算两个时间间隔的秒
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @return 间隔秒
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#SECONDS
     */
    public static long betweenSeconds(Date from, Date end) {
        return between(from, end, ChronoUnit.SECONDS);
    }

    /**
     * 计算和当前时间的间隔秒
     *
     * @param from 时间
     * @return 间隔秒
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#SECONDS
     */
    public static long betweenSeconds(Date from) {
        return betweenSeconds(from, now());
    }

    /**
     * 计算两个时间间隔的毫秒
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @return 间隔毫秒
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#MILLIS
     */
    public static long betweenMillis(Date from, Date end) {
        return between(from, end, ChronoUnit.MILLIS);
    }

    /**
     * 计算和当前时间的间隔毫秒
     *
     * @param from 时间
     * @return 间隔毫秒
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#MILLIS
     */
    public static long betweenMillis(Date from) {
        return betweenMillis(from, now());
    }

    /**
     * 计算两个时间间隔的小时
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @return 间隔小时
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#HOURS
     */
    public static long betweenHours(Date from, Date end) {
        return between(from, end, ChronoUnit.HOURS);
    }

    /**
     * 计算和当前时间的间隔小时
     *
     * @param from 时间
     * @return 间隔小时
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#HOURS
     */
    public static long betweenHours(Date from) {
        return betweenHours(from, now());
    }

    /**
     * 计算两个时间间隔的分钟
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @return 间隔分钟
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#MINUTES
     */
    public static long betweenMinutes(Date from, Date end) {
        return between(from, end, ChronoUnit.MINUTES);
    }

    /**
     * 计算和当前时间的间隔分钟
     *
     * @param from 时间
     * @return 间隔分钟
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#MINUTES
     */
    public static long betweenMinutes(Date from) {
        return betweenMinutes(from, now());
    }

    /**
     * 计算两个时间间隔的天数
     *
     * @param from 开始时间 包含
     * @param end  截止时间 不包含
     * @return 间隔天数
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#DAYS
     */
    public static long betweenDays(Date from, Date end) {
        return between(from, end, ChronoUnit.DAYS);
    }

    /**
     * 计算和当前时间的间隔天数
     *
     * @param from 时间
     * @return 间隔天数
     * @see #between(Date, Date, ChronoUnit)
     * @see ChronoUnit#DAYS
     */
    public static long betweenDays(Date from) {
        return betweenDays(from, now());
    }

    /**
     * 按照{@link Duration}间隔将{@code [start, end)}循环.
     *
     * @param from     开始时间 包含
     * @param to        截止时间 不包含
     * @param duration 间隔时间
     * @param consumer 回调, 第一参数为区间开始, 第二个参数为区间结束, 为{@code start + duration - 1毫秒}或{@code to}数据较小的一个.
     */
    public static void forEach(Date from,
                               Date to,
                               Duration duration,
                               BiConsumer<Date, Date> consumer) {
        Instant end = toInstant(to);
        Instant start = toInstant(from);

        while (start.isBefore(end)) {

            long temp = start.toEpochMilli() + duration.toMillis() - 1;
            if (temp > end.toEpochMilli()) {
                consumer.accept(Date.from(start), Date.from(end));
            } else {
                consumer.accept(Date.from(start), Date.from(Instant.ofEpochMilli(temp)));
            }
            start = Instant.ofEpochMilli(temp + 1);
        }
    }

    /**
     * 按照{@link Duration}间隔将{@code [start, end)}循环.
     *
     * @param from     开始时间 包含
     * @param to        截止时间 不包含
     * @param duration 循环时间
     * @param consumer 回调, 第一个参数为区间开始; 第二个参数为结束, 为{@code start + duration - 1毫秒}或{@code to}数据较小的一个.
     *                 <p>返回{@code false}将跳出循环</p>
     */
    public static void forEach(Date from,
                               Date to,
                               Duration duration,
                               BiFunction<Date, Date, Boolean> consumer) {
        Instant end = toInstant(to);
        Instant start = toInstant(from);
        while (start.isBefore(end)) {
            long temp = start.toEpochMilli() + duration.toMillis() - 1;
            Boolean result;
            if (temp > end.toEpochMilli()) {
                result = consumer.apply(Date.from(start), Date.from(end));
            } else {
                result = consumer.apply(Date.from(start), Date.from(Instant.ofEpochMilli(temp)));
            }
            if (result != null && !result) {
                break;
            }
            start = Instant.ofEpochMilli(temp + 1);
        }
    }

    /**
     * 按照{@link Duration}间隔将{@code [start, end)}循环.
     *
     * @param from     开始时间 包含
     * @param to        截止时间 不包含
     * @param duration 循环时间
     * @param callback 回调, 第一个参数为区间开始; 第二个参数为结束, 为{@code start + duration}或{@code to}数据较小的一个.
     *                 <p>返回{@code false}将跳出循环</p>
     */
    public static void forEachExcludeEnd(Date from,
                                         Date to,
                                         Duration duration,
                                         BiFunction<Date, Date, Boolean> callback) {
        Instant end = toInstant(to);
        Instant start = toInstant(from);
        while (start.isBefore(end)) {
            long to1 = start.toEpochMilli() + duration.toMillis();
            Boolean result;
            if (to1 > end.toEpochMilli()) {
                result = callback.apply(Date.from(start), Date.from(end));
            } else {
                result = callback.apply(Date.from(start), Date.from(Instant.ofEpochMilli(to1)));
            }
            if (result != null && !result) {
                break;
            }
            start = Instant.ofEpochMilli(to1);
        }
    }

    /**
     * 按照{@link Duration}间隔将{@code [start, end)}循环.
     *
     * @param from     开始时间 包含
     * @param to        截止时间 不包含
     * @param duration 循环时间
     * @param callback 回调, 第一个参数为区间开始; 第二个参数为结束, 为{@code start + duration}或{@code to}数据较小的一个.
     */
    public static void forEachExcludeEnd(Date from,
                                         Date to,
                                         Duration duration,
                                         BiConsumer<Date, Date> callback) {
        Instant end = toInstant(to);
        Instant start = toInstant(from);
        while (start.isBefore(end)) {
            long to1 = start.toEpochMilli() + duration.toMillis();
            if (to1 > end.toEpochMilli()) {
                callback.accept(Date.from(start), Date.from(end));
            } else {
                callback.accept(Date.from(start), Date.from(Instant.ofEpochMilli(to1)));
            }
            start = Instant.ofEpochMilli(to1);
        }
    }

    /**
     * 格式化间隔毫秒, 精确到毫秒
     *
     * @param betweenMs 毫秒
     * @return 描述
     */
    public static String formatBetween(long betweenMs) {
        return new BetweenFormatter(betweenMs, BetweenFormatter.Level.MILLISECOND).format();
    }

    /**
     * 格式化间隔
     *
     * @param begin    开始时间
     * @param end      结束时间
     * @param maxLevel 格式化级别
     * @return 描述
     */
    public static String formatBetween(Date begin, Date end, BetweenFormatter.Level maxLevel) {
        return formatBetween(between(begin, end, ChronoUnit.MILLIS), maxLevel);
    }

    /**
     * 格式化间隔
     *
     * @param begin 开始时间
     * @param end   结束时间
     * @return 描述
     */
    public static String formatBetween(Date begin, Date end) {
        return formatBetween(between(begin, end, ChronoUnit.MILLIS));
    }

    /**
     * 格式化间隔
     *
     * @param betweenMs 间隔毫秒
     * @param maxLevel  格式化级别
     * @return 描述
     */
    public static String formatBetween(long betweenMs, BetweenFormatter.Level maxLevel) {
        return new BetweenFormatter(betweenMs, maxLevel).format();
    }

    private static Instant toInstant(Date date) {
        return Instant.ofEpochMilli(date.getTime());
    }
}
