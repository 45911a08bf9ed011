/*
 * Argument checks that throw a PARAM-coded error, built with ErrorMessageBuilder and
 * Exceptions.create, when a value fails. Each public check wraps its inputs, sometimes in one of
 * the small holder classes at the bottom, then runs a prebuilt YAVI validator held in a static
 * field and hands the violations to an isValid overload. Every validator names its field with the
 * token wrap(0) and passes wrap(1) and wrap(2) as message arguments. isValid joins the violation
 * messages with ";" and swaps those tokens for the caller's argument name and values, so the token
 * scheme and the shared ResourceMessageFormatter must stay in step.
 */
package io.gitee.gzcltech.mvp.errors;

import am.ik.yavi.arguments.Arguments1;
import am.ik.yavi.arguments.IntegerValidator;
import am.ik.yavi.arguments.ObjectValidator;
import am.ik.yavi.arguments.StringValidator;
import am.ik.yavi.builder.IntegerValidatorBuilder;
import am.ik.yavi.builder.ObjectValidatorBuilder;
import am.ik.yavi.builder.StringValidatorBuilder;
import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.constraint.CollectionConstraint;
import am.ik.yavi.constraint.IntegerConstraint;
import am.ik.yavi.constraint.base.ContainerConstraintBase;
import am.ik.yavi.core.Constraint;
import am.ik.yavi.core.ConstraintPredicate;
import am.ik.yavi.core.ConstraintViolation;
import am.ik.yavi.core.ConstraintViolations;
import am.ik.yavi.core.NullAs;
import am.ik.yavi.core.Validated;
import am.ik.yavi.core.Validator;
import am.ik.yavi.core.ViolationMessage;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class Validators {

    /**
     * Custom message key and default text pairs for the hand-built predicates. {0} receives the
     * field name, which is the token wrap(0) in every validator here, and {1} and {2} receive the
     * tokens from each predicate's argument supplier.
     */
    private static final ViolationMessage COLLECTION_NULL_ELEMENT =
            ViolationMessage.of("collection.nullElement", "\"{0}\" contains null Elements!");
    private static final ViolationMessage OBJECT_INSTANCE_OF =
            ViolationMessage.of("object.instanceOf", "\"{0}\" must instance of {1}!");
    private static final ViolationMessage OBJECT_ASSIGNABLE_OBJECT =
            ViolationMessage.of("object.assignable", "\"{0}\" must is assignable {1}!");
    private static final ViolationMessage STRING_VALID_ENUM =
            ViolationMessage.of("string.validEnum", "\"{0}\" must from {1}!");
    private static final ViolationMessage NUMBER_RANGE =
            ViolationMessage.of("number.range", "\"{0}\" must range from {1},{2}!");

    /**
     * Validates the whole holder (x -> x) under the name wrap(0), with InstanceOfObject.valid as
     * the only predicate. The wrap(1) argument later becomes the type name. NullAs.INVALID would
     * reject a null holder, though create never returns one.
     */
    public static final Validator<InstanceOfObject> VALIDATOR_INSTANCE_OF = ValidatorBuilder.<InstanceOfObject>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            .constraintOnObject(
                    x -> x
                    , wrap(0)
                    , x -> {
                        x.predicates().add(ConstraintPredicate.of(InstanceOfObject::valid
                                , OBJECT_INSTANCE_OF
                                , () -> new Object[]{wrap(1)}
                                , NullAs.INVALID));
                        return x;
                    }
            ).build();

    /**
     * Same shape as the instance-of validator, but it runs AssignableObject.valid. isAssignable
     * later swaps wrap(1) for the super type's name.
     */
    public static final Validator<AssignableObject> VALIDATOR_ASSIGNABLE = ValidatorBuilder.<AssignableObject>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            .constraintOnObject(
                    x -> x
                    , wrap(0)
                    , x -> {
                        x.predicates().add(ConstraintPredicate.of(AssignableObject::valid
                                , OBJECT_ASSIGNABLE_OBJECT
                                , () -> new Object[]{wrap(1)}
                                , NullAs.INVALID));
                        return x;
                    }
            ).build();

    /**
     * Checks the single argument taken through Arguments1::arg1 with the library's notNull
     * constraint, so the message text comes from that constraint rather than from the keys above.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final ObjectValidator<Object, Object> VALIDATOR_NOT_NULL = ObjectValidatorBuilder
            .wrap(b -> b
                    .messageFormatter(ResourceMessageFormatter.INSTANCE)
                    .constraintOnObject(Arguments1::arg1, wrap(0), Constraint::notNull)).build();

    /**
     * Applies the library's notBlank constraint to the single string argument, again under the
     * name wrap(0).
     */
    private static final StringValidator<String> VALIDATOR_NOT_BLANK = StringValidatorBuilder
            .wrap(b -> b.
                    messageFormatter(ResourceMessageFormatter.INSTANCE)
                    ._string(arg -> ((Arguments1<String>) arg).arg1(), wrap(0), x -> x.notBlank())).build();
    /**
     * The lambda passes the collection itself to the library's notEmpty constraint.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Validator<Collection<?>> VALIDATOR_COLLECTION_NOT_EMPTY = ValidatorBuilder
            .<Collection<?>>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._collection(arg -> ((Collection<?>) arg), wrap(0), ContainerConstraintBase::notEmpty)
            .build();

    /**
     * Two checks on one collection. notNull rejects a null collection, and the added predicate
     * scans the elements and fails at the first null one. NullAs.VALID skips the predicate for a
     * null collection, so that case yields only the notNull violation. Example: [a, null] fails,
     * while [] passes. The empty argument array leaves the message with only {0}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Validator<Collection<?>> VALIDATOR_COLLECTION_NULL_ELEMENT
            = ValidatorBuilder
            .<Collection<?>>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._collection(arg -> ((Collection<?>) arg), wrap(0), x -> {

                ((CollectionConstraint) x.notNull()).predicates().add(
                        ConstraintPredicate.of(
                                (Collection<?> s) -> {
                                    for (Object element : s) {
                                        if (element == null)
                                            return Boolean.FALSE;
                                    }
                                    return Boolean.TRUE;
                                }
                                , COLLECTION_NULL_ELEMENT
                                , () -> new Object[]{}
                                , NullAs.VALID
                        )
                );
                return x;
            }).build();

    /**
     * Map counterpart of the collection notEmpty validator.
     */
    private static final Validator<Map<?, ?>> VALIDATOR_MAP_NOT_EMPTY = ValidatorBuilder
            .<Map<?, ?>>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._map(arg -> ((Map<?, ?>) arg), wrap(0), ContainerConstraintBase::notEmpty)
            .build();

    /**
     * Receives the sign that greaterThanZero has already folded to -1, 0 or 1, or null. notNull
     * makes a null input fail, and greaterThan(0) then passes only 1.
     */
    private static final IntegerValidator<Integer> VALIDATOR_GREATER_THAN_ZERO
            = IntegerValidatorBuilder
            .wrap(b -> b
                    .messageFormatter(ResourceMessageFormatter.INSTANCE)
                    ._integer(arg -> ((Arguments1<Integer>) arg).arg1(), wrap(0),
                            x -> (IntegerConstraint) x.notNull().greaterThan(0)))
            .build();

    /**
     * NullAs.VALID never matters here, because create always supplies a holder, so
     * RangeObject.valid runs every time. Its arguments wrap(1) and wrap(2) are later replaced with
     * the bracketed bounds built in range.
     */
    public static final Validator<RangeObject> VALIDATOR_NUMBER_RANGE = ValidatorBuilder.<RangeObject>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._object(x -> x, wrap(0)
                    , x -> {
                        x.predicates().add(ConstraintPredicate.of(RangeObject::valid
                                , NUMBER_RANGE
                                , () -> new Object[]{wrap(1), wrap(2)}
                                , NullAs.VALID));
                        return x;
                    }
            ).build();

    /**
     * Runs EnumObject.valid on the holder. range and isValidEnum swap wrap(1) in the message for
     * the enum class name.
     */
    public static final Validator<EnumObject<? extends Enum<?>>> VALIDATOR_VALID_ENUM
            = ValidatorBuilder.<EnumObject<? extends Enum<?>>>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._object(x -> x, wrap(0)
                    , x -> {
                        x.predicates().add(ConstraintPredicate.of(EnumObject::valid
                                , STRING_VALID_ENUM
                                , () -> new Object[]{wrap(1)}
                                , NullAs.VALID));
                        return x;
                    }
            ).build();

    /**
     * Uses the library's default "contains" message. contains fills its wrap(1) argument with the
     * value that was looked for.
     */
    public static final Validator<CollectionContainsObject<?>> VALIDATOR_COLLECTION_CONTAINS
            = ValidatorBuilder.<CollectionContainsObject<?>>of()
            .messageFormatter(ResourceMessageFormatter.INSTANCE)
            ._object(x -> x, wrap(0)
                    , x -> {
                        x.predicates().add(ConstraintPredicate.of(CollectionContainsObject::valid
                                , ViolationMessage.Default.COLLECTION_CONTAINS
                                , () -> new Object[]{wrap(1)}
                                , NullAs.VALID));
                        return x;
                    }
            ).build();


    /**
     * Gives callers a builder with the same message formatter as the validators here. Its results
     * can then go to the public isValid(ConstraintViolations), which does no token replacement.
     */
    public static <T> ValidatorBuilder<T> builder() {
        return ValidatorBuilder.<T>of().messageFormatter(ResourceMessageFormatter.INSTANCE);
    }

    /**
     * Example: isInstanceOf("id", Long.class, "7") fails because a String is not a Long, and the
     * message gets "id" for __0__ and "java.lang.Long" for __1__. A null value also fails, since
     * Class.isInstance(null) is false.
     */
    public static void isInstanceOf(String argName, Class<?> type, Object value) {
        ConstraintViolations validate = VALIDATOR_INSTANCE_OF.validate(InstanceOfObject.create(type, value));
        isValid(validate, argName, type.getName());
    }

    /**
     * The argument-name slot __0__ is filled with the sub type's name, and __1__ with the super
     * type's name.
     */
    public static void isAssignable(Class<?> superType, Class<?> subType) {
        ConstraintViolations validate = VALIDATOR_ASSIGNABLE.validate(AssignableObject.create(superType, subType));
        isValid(validate, subType.getName(), superType.getName());
    }

    /**
     * Validated carries its own validity, so errors() is read only when the check failed.
     */
    public static void notNull(String argName, Object value) {
        Validated<Object> validate = VALIDATOR_NOT_NULL.validate(value);
        if (!validate.isValid()) {
            isValid(validate.errors(), argName);
        }
    }


    public static void notBlank(String argName, String value) {
        Validated<String> validate = VALIDATOR_NOT_BLANK.validate(value);
        if (!validate.isValid()) {
            isValid(validate.errors(), argName);
        }
    }

    /**
     * The name is filled in, but no further arguments are.
     */
    public static <T> void notEmpty(String argName, Collection<T> collection) {
        isValid(VALIDATOR_COLLECTION_NOT_EMPTY.validate(collection), argName);
    }

    /**
     * A null collection and a collection holding a null element each raise a PARAM error under
     * argName.
     */
    public static <T> void noNullElements(String argName, Collection<T> collection) {
        isValid(VALIDATOR_COLLECTION_NULL_ELEMENT.validate(collection), argName);
    }

    /**
     * The looked-for value fills __1__ through String.valueOf. A null value or a null collection
     * fails, because CollectionContainsObject.valid requires both.
     */
    public static <T> void contains(String argName, Collection<T> collection, T value) {
        ConstraintViolations violations = VALIDATOR_COLLECTION_CONTAINS.validate(CollectionContainsObject.create(collection, value));
        isValid(violations, argName, value);
    }


    /**
     * enumClass is checked first, so a null class is reported under argName and never reaches
     * enumClass.getName().
     */
    public static <E extends Enum<E>> void isValidEnum(String argName, Class<E> enumClass, String name) {
        notNull(argName, enumClass);
        isValid(VALIDATOR_VALID_ENUM.validate(EnumObject.create(enumClass, name)), argName, enumClass.getName());
    }
    public static <K, V> void notEmpty(String argName, Map<K, V> map) {
        isValid(VALIDATOR_MAP_NOT_EMPTY.validate(map), argName);
    }

    /**
     * Only the sign is checked. Example: 0.5 gives signum 1.0, cast to 1, and passes. -3 gives -1
     * and 0 gives 0, and both fail. NaN gives a NaN signum, which casts to 0 and fails. null stays
     * null and fails notNull.
     */
    public static  void greaterThanZero(String argName, Number number) {
        Integer val = null;
        if(number != null){
            val = (int) Math.signum(number.doubleValue());
        }
        Validated<Integer> validate = VALIDATOR_GREATER_THAN_ZERO.validate(val);
        if(!validate.isValid()){
            isValid(validate.errors(), argName);
        }
    }

    /**
     * Both bounds are inclusive by default.
     */
    public static void range(String argName,Number number,Number minNumber,Number maxNumber) {
        range(argName,number,minNumber,maxNumber,true,true);
    }

    /**
     * minNumber and maxNumber are checked before their doubleValue calls, so a missing bound gives
     * a PARAM error rather than an exception from the conversion.
     */
    public static void range(String argName,Number number,Number minNumber,Number maxNumber,boolean includeMin,boolean includeMax) {
        notNull(argName,minNumber);
        notNull(argName,maxNumber);

        // A null number reaches the holder as null, and RangeObject.valid returns false for it, so
        // it is reported as out of range.
        Double val = null;
        if(number != null){
            val = number.doubleValue();
        }
        ConstraintViolations violations = VALIDATOR_NUMBER_RANGE.validate(RangeObject.create(val,minNumber.doubleValue(),maxNumber.doubleValue(),includeMin,includeMax));
        // The bound texts carry interval brackets. Example: range("age", 15, 1, 10) fails because
        // 15 > 10 with the maximum included, and __1__ and __2__ become "[1" and "10]". With both
        // bounds exclusive they would become "(1" and "10)". The bounds print through their own
        // toString, so 1.0 shows as "1.0".
        String min = includeMin?"[":"(";
        String max = includeMax?"]":")";
        isValid(violations,argName,min + minNumber,maxNumber + max);
    }
    /**
     * String.replace swaps every occurrence, so each joined message gets the name. argValues[i]
     * replaces __(i+1)__ in order, and String.valueOf turns a null value into "null".
     */
    private static void isValid(ConstraintViolations violations, String argName, Object... argValues) {
        if (!violations.isValid()) {
            String message = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";"));
            message = message.replace(wrap(0), argName);
            for (int i = 0; i < argValues.length; i++) {
                message = message.replace(wrap(1 + i), String.valueOf(argValues[i]));
            }
            throw Exceptions.create(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(message).build());
        }
    }
    /**
     * Same as the overload above, but only the name token is replaced.
     */
    private static void isValid(ConstraintViolations violations, String argName) {
        if (!violations.isValid()) {
            String message = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";"));
            message = message.replace(wrap(0), argName);
            throw Exceptions.create(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(message).build());
        }
    }

    /**
     * No token replacement, for violations from validators whose messages already hold real names,
     * such as those made with builder().
     */
    public static void isValid(ConstraintViolations violations) {
        if (!violations.isValid()) {
            String message = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";"));
            throw Exceptions.create(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(message).build());
        }
    }

    // Placeholder token that is later replaced by the argument name or value in violation messages
    private static String wrap(int i) {
        return "__" + i + "__";
    }

    /**
     * Wraps a collection and a value so one validator can check membership as a single object.
     */
    private static class CollectionContainsObject<T> {
        private Collection<T> collection;
        private T value;

        /**
         * Example: value 3 in [1, 2, 3] is valid. A null value or null collection is invalid
         * before contains is called.
         */
        public boolean valid() {
            return value != null && collection != null && collection.contains(value);
        }

        public static <T> CollectionContainsObject<T> create(Collection<T> collection, T value) {
            CollectionContainsObject<T> object = new CollectionContainsObject<>();
            object.setCollection(collection);
            object.setValue(value);
            return object;
        }

        public Collection<T> getCollection() {
            return collection;
        }

        public T getValue() {
            return value;
        }

        public void setCollection(Collection<T> collection) {
            this.collection = collection;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Wraps the super type and sub type so one validator can check them as a single object.
     */
    private static class AssignableObject {
        private Class<?> superType;
        private Class<?> subType;

        /**
         * Example: super type Number with sub type Integer is valid, and the reverse is not.
         * Either type being null makes it invalid.
         */
        public boolean valid() {
            return superType != null && subType != null && (superType.isAssignableFrom(subType));
        }

        public static AssignableObject create(Class<?> superType, Class<?> subType) {
            AssignableObject instanceOfObject = new AssignableObject();
            instanceOfObject.setSubType(subType);
            instanceOfObject.setSuperType(superType);
            return instanceOfObject;
        }

        public Class<?> getSuperType() {
            return superType;
        }

        public Class<?> getSubType() {
            return subType;
        }

        public void setSuperType(Class<?> superType) {
            this.superType = superType;
        }

        public void setSubType(Class<?> subType) {
            this.subType = subType;
        }
    }

    /**
     * Wraps a type and a value so one validator can check them as a single object.
     */
    private static class InstanceOfObject {
        private Class<?> type;
        private Object object;

        /**
         * A null type is invalid. A null object is also invalid, because isInstance returns false
         * for null.
         */
        public boolean valid() {
            return type != null && (type.isInstance(object));
        }

        public static InstanceOfObject create(Class<?> type, Object object) {
            InstanceOfObject instanceOfObject = new InstanceOfObject();
            instanceOfObject.setObject(object);
            instanceOfObject.setType(type);
            return instanceOfObject;
        }

        public Class<?> getType() {
            return type;
        }

        public Object getObject() {
            return object;
        }

        public void setType(Class<?> type) {
            this.type = type;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Wraps an enum class and a constant name so one validator can check them as a single object.
     */
    private static class EnumObject<E extends Enum<E>> {
        private Class<E> enumClass;
        private String enumName;

        /**
         * The decision rests entirely on InternalUtil.isValidEnum.
         */
        public boolean valid() {
            return InternalUtil.isValidEnum(enumClass, enumName);
        }

        public static <E extends Enum<E>> EnumObject<E> create(Class<E> enumClass, String enumName) {
            EnumObject<E> object = new EnumObject<>();
            object.setEnumClass(enumClass);
            object.setEnumName(enumName);
            return object;
        }


        public Class<E> getEnumClass() {
            return enumClass;
        }

        public String getEnumName() {
            return enumName;
        }

        public void setEnumClass(Class<E> enumClass) {
            this.enumClass = enumClass;
        }

        public void setEnumName(String enumName) {
            this.enumName = enumName;
        }
    }

    /**
     * Wraps a value with its bounds and inclusivity flags so one validator can check them as a
     * single object.
     */
    private static class RangeObject {
        private Double value;
        private Double min;
        private Double max;
        private boolean includeMin;
        private boolean includeMax;

        /**
         * A null value or bound is never in range. Each bound is compared with Double.compareTo.
         * Example: min 1, max 10, value 1 with includeMin false gives compareTo 0, which hits the
         * <= 0 branch and fails. With includeMin true the same value passes. Double.compareTo
         * ranks NaN above every number, so a NaN value fails the maximum check.
         */
        public boolean valid() {
            if (value == null || max == null || min == null) {
                return false;
            }
            if (includeMin) {
                if (value.compareTo(min) < 0) {
                    return false;
                }
            } else {
                if (value.compareTo(min) <= 0) {
                    return false;
                }
            }
            if (includeMax) {
                if (value.compareTo(max) > 0) {
                    return false;
                }
            } else {
                if (value.compareTo(max) >= 0) {
                    return false;
                }
            }
            return true;
        }

        public static RangeObject create(Double value, Double min, Double max, boolean includeMin, boolean includeMax) {
            RangeObject object = new RangeObject();
            object.setValue(value);
            object.setMin(min);
            object.setMax(max);
            object.setIncludeMax(includeMax);
            object.setIncludeMin(includeMin);
            return object;
        }

        public Double getValue() {
            return value;
        }

        public Double getMin() {
            return min;
        }

        public Double getMax() {
            return max;
        }

        public boolean isIncludeMin() {
            return includeMin;
        }

        public boolean isIncludeMax() {
            return includeMax;
        }

        public void setValue(Double value) {
            this.value = value;
        }

        public void setMin(Double min) {
            this.min = min;
        }

        public void setMax(Double max) {
            this.max = max;
        }

        public void setIncludeMin(boolean includeMin) {
            this.includeMin = includeMin;
        }

        public void setIncludeMax(boolean includeMax) {
            this.includeMax = includeMax;
        }
    }
}
