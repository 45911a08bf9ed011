/*
 * Static argument checks that throw GenericException with ErrorCodeEnum.PARAM when a value is
 * invalid. Each public check wraps its inputs, often in one of the package's holder objects, and
 * runs a prebuilt Yavi validator whose messages come from LocaleMessageFormatter. The violations
 * then go to an isValid overload. Validators name fields and arguments with tokens from wrap, so a
 * message first reads like '__0__' must ..., and isValid swaps the tokens for the caller's name
 * and values. builder and the public isValid let callers define their own validators with the same
 * formatter and the same error path.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

import am.ik.yavi.arguments.Arguments1;
import am.ik.yavi.arguments.IntegerValidator;
import am.ik.yavi.arguments.ObjectValidator;
import am.ik.yavi.arguments.StringValidator;
import am.ik.yavi.builder.IntegerValidatorBuilder;
import am.ik.yavi.builder.ObjectValidatorBuilder;
import am.ik.yavi.builder.StringValidatorBuilder;
import am.ik.yavi.builder.ValidatorBuilder;
import am.ik.yavi.constraint.CollectionConstraint;
import am.ik.yavi.constraint.base.ContainerConstraintBase;
import am.ik.yavi.core.Constraint;
import am.ik.yavi.core.ConstraintPredicate;
import am.ik.yavi.core.ConstraintViolation;
import am.ik.yavi.core.ConstraintViolations;
import am.ik.yavi.core.NullAs;
import am.ik.yavi.core.Validated;
import am.ik.yavi.core.Validator;
import am.ik.yavi.core.ViolationMessage;

import io.gitee.gzcltech.mvp.errors.ErrorCodeEnum;
import io.gitee.gzcltech.mvp.errors.ErrorMessageBuilder;
import io.gitee.gzcltech.mvp.errors.exceptions.GenericException;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

public class Validators {


    /**
     * These keys are looked up through LocaleMessageFormatter; the quoted template is only the
     * default handed to it for when the lookup yields nothing.
     */
    private static final ViolationMessage COLLECTION_NULL_ELEMENT = ViolationMessage.of("collection.nullElement",
            "\"{0}\" contains null Elements!");

    private static final ViolationMessage OBJECT_INSTANCE_OF = ViolationMessage.of("object.instanceOf",
            "\"{0}\" must instance of {1}!");

    private static final ViolationMessage OBJECT_ASSIGNABLE_OBJECT = ViolationMessage.of("object.assignable",
            "\"{0}\" must is assignable {1}!");

    private static final ViolationMessage STRING_VALID_ENUM = ViolationMessage.of("string.validEnum",
            "\"{0}\" must from {1}!");

    private static final ViolationMessage NUMBER_RANGE = ViolationMessage.of("number.range",
            "\"{0}\" must range from {1},{2}!");

    /**
     * The whole InstanceOfObject is the checked value, named by token __0__. The predicate
     * supplies __1__ as its message argument, which isInstanceOf later replaces with the type
     * name.
     */
    public static final Validator<InstanceOfObject> VALIDATOR_INSTANCE_OF = ValidatorBuilder
            .<InstanceOfObject>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())
            .constraintOnObject(x->x, wrap(0), x -> {
                // NullAs.INVALID only matters if a null holder is validated, and isInstanceOf
                // always passes a holder built by create.
                x.predicates().add(ConstraintPredicate.of(InstanceOfObject::valid,
                        OBJECT_INSTANCE_OF, ()->new Object[]{wrap(1)},
                        NullAs.INVALID));
                return x;
            }).build();

    public static final Validator<AssignableObject> VALIDATOR_ASSIGNABLE = ValidatorBuilder
            .<AssignableObject>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())
            .constraintOnObject(x -> x, wrap(0), x -> {
                x.predicates().add(ConstraintPredicate.of(AssignableObject::valid,
                        OBJECT_ASSIGNABLE_OBJECT, () -> new Object[]{wrap(1)},
                        NullAs.INVALID));
                return x;
            }).build();

    /**
     * ObjectValidatorBuilder validates the raw argument through Arguments1 and returns a Validated
     * rather than plain violations, which is why notNull reads errors().
     */
    private static final ObjectValidator<Object, Object> VALIDATOR_NOT_NULL = ObjectValidatorBuilder
            .<Object>wrap(b -> b.messageFormatter(LocaleMessageFormatter.getInstance()).constraintOnObject(Arguments1::arg1, wrap(0), Constraint::notNull))
            .build();

    private static final StringValidator<String> VALIDATOR_NOT_BLANK = StringValidatorBuilder
            .wrap(b -> b.messageFormatter(LocaleMessageFormatter.getInstance())._string(arg -> ((Arguments1<String>) arg).arg1(), wrap(0), x -> x.notBlank()))
            .build();

    private static final Validator<Collection<?>> VALIDATOR_COLLECTION_NOT_EMPTY = ValidatorBuilder.<Collection<?>>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())._collection(arg -> arg, wrap(0), ContainerConstraintBase::notEmpty)
            .build();

    /**
     * notNull reports a null collection. The element scan is registered with NullAs.VALID, so Yavi
     * skips it for a null collection and the same null is not reported twice.
     */
    public static final Validator<Collection<?>> VALIDATOR_COLLECTION_NULL_ELEMENT = ValidatorBuilder.<Collection<?>>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())._collection(arg -> arg, wrap(0), x -> {
                ((CollectionConstraint) x.notNull()).predicates().add(ConstraintPredicate.of((Collection<?> s) -> {
                    // Stops at the first null element; an empty collection passes.
                    for (Object element : s) {
                        if (element == null) {
                            return false;
                        }
                    }
                    return true;
                }, COLLECTION_NULL_ELEMENT, () -> new Object[0], NullAs.VALID));
                return x;
            })
            .build();

    private static final Validator<Map<?, ?>> VALIDATOR_MAP_NOT_EMPTY = ValidatorBuilder.<Map<?, ?>>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())._map(arg -> arg, wrap(0), ContainerConstraintBase::notEmpty)
            .build();

    /**
     * This validator receives the sign computed by greaterThanZero, not the number itself, and
     * notNull makes a missing number fail.
     */
    private static final IntegerValidator<Integer> VALIDATOR_GREATER_THAN_ZERO = IntegerValidatorBuilder
            .wrap(b -> b.messageFormatter(LocaleMessageFormatter.getInstance())._integer(arg -> ((Arguments1<Integer>) arg).arg1(), wrap(0), x -> x.notNull().greaterThan(0)))
            .build();

    /**
     * NullAs.VALID does not let missing values through, because RangeObject.valid returns false
     * when the value or a bound is null. The tokens __1__ and __2__ become the bracketed bounds
     * built in range.
     */
    public static final Validator<RangeObject> VALIDATOR_NUMBER_RANGE = ValidatorBuilder
            .<RangeObject>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())
            .<RangeObject>_object(x -> x, wrap(0), x -> {
                x.predicates().add(ConstraintPredicate.of(RangeObject::valid,
                        NUMBER_RANGE, () -> new Object[]{wrap(1), wrap(2)},
                        NullAs.VALID));
                return x;
            }).build();

    /**
     * An unknown or null name fails in EnumObject.valid; isValidEnum catches a null class before
     * this validator runs.
     */
    public static final Validator<EnumObject<? extends Enum<?>>> VALIDATOR_VALID_ENUM = ValidatorBuilder
            .<EnumObject<? extends Enum<?>>>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())
            ._object(x -> x, wrap(0), x -> {
                x.predicates().add(ConstraintPredicate.of(EnumObject::valid,
                        STRING_VALID_ENUM, () -> new Object[]{wrap(1)},
                        NullAs.VALID));
                return x;
            }).build();

    /**
     * Uses Yavi's built-in collection-contains message; contains replaces any __1__ it produces
     * with the sought value.
     */
    public static final Validator<CollectionContainsObject<?>> VALIDATOR_COLLECTION_CONTAINS = ValidatorBuilder
            .<CollectionContainsObject<?>>of()
            .messageFormatter(LocaleMessageFormatter.getInstance())
            ._object(x -> x, wrap(0), x -> {
                x.predicates().add(ConstraintPredicate.of(CollectionContainsObject::valid,
                        ViolationMessage.Default.COLLECTION_CONTAINS, () -> new Object[]{wrap(1)},
                        NullAs.VALID));
                return x;
            }).build();

    /**
     * Returns a fresh builder that already uses the shared formatter. Violations from the
     * resulting validator can go to the public isValid, which joins the messages but replaces no
     * tokens.
     */
    public static <T> ValidatorBuilder<T> builder(){
        return ValidatorBuilder
                .<T>of().messageFormatter(LocaleMessageFormatter.getInstance());
    }

    /**
     * The type's name fills __1__, so with the default template a failure reads 'orderId' must
     * instance of java.lang.String!.
     */
    public static void isInstanceOf(String name,Class<?> type,Object object){
        ConstraintViolations validate = VALIDATOR_INSTANCE_OF.validate(InstanceOfObject.create(type,object));
        isValid(validate,name,type.getName());
    }

    /**
     * The subtype's name takes the place of the field name here, and the supertype's name fills
     * __1__.
     */
    public static void isAssignable(Class<?> superType,Class<?> subType){
        ConstraintViolations validate = VALIDATOR_ASSIGNABLE.validate(AssignableObject.create(superType,subType));
        isValid(validate,subType.getName(),superType.getName());
    }

    public static void notNull(String name, Object object) {
        Validated<Object> validate = VALIDATOR_NOT_NULL.validate(object);
        if (!validate.isValid()) {
            isValid(validate.errors(), name);
        }
    }

    public static void notBlank(String name, String s) {
        Validated<String> validate = VALIDATOR_NOT_BLANK.validate(s);
        if (!validate.isValid()) {
            isValid(validate.errors(), name);
        }
    }

    public static <T> void notEmpty(String name, Collection<T> collection) {
        ConstraintViolations validate = VALIDATOR_COLLECTION_NOT_EMPTY.validate(collection);
        isValid(validate, name);
    }

    public static <T> void noNullElements(String name, Collection<T> collection) {
        ConstraintViolations validate = VALIDATOR_COLLECTION_NULL_ELEMENT.validate(collection);
        isValid(validate, name);
    }

    /**
     * The value fills __1__ through String.valueOf, so a null value prints as null.
     */
    public static <T> void contains(String name, Collection<T> collection,T value) {
        ConstraintViolations violations = VALIDATOR_COLLECTION_CONTAINS.validate(CollectionContainsObject.create(collection,value));
        isValid(violations, name,value);
    }

    /**
     * Checking the class first means enumClass.getName() below only runs on a non-null class, and
     * a null class is reported under the field's own name.
     */
    public static <E extends Enum<E>> void isValidEnum(String name,Class<E> enumClass,String enumName)  {
        Validators.notNull(name,enumClass);
        ConstraintViolations validate = VALIDATOR_VALID_ENUM.validate(EnumObject.create(enumClass,enumName));
        isValid(validate,name,enumClass.getName());
    }

    public static <K, V> void notEmpty(String name, Map<K, V> map) {
        ConstraintViolations validate = VALIDATOR_MAP_NOT_EMPTY.validate(map);
        isValid(validate, name);
    }

    /**
     * Only the sign is validated. 0.5 maps to 1 and passes, where an int cast would give 0; -3
     * maps to -1 and 0 maps to 0, and both fail. A null number stays null and fails notNull.
     */
    public static void greaterThanZero(String name, Number number) {
        Integer n = null;
        if (number != null) {
            // Math.signum of NaN is NaN, and the int cast turns that into 0, so NaN fails.
            n = (int) Math.signum(number.doubleValue());
        }
        Validated<Integer> validate = VALIDATOR_GREATER_THAN_ZERO.validate(n);
        if (!validate.isValid()) {
            isValid(validate.errors(), name);
        }
    }

    public static void range(String name,Number number,Number min, Number max){
        range(name, number, min, max,true,true);
    }

    public static void range(String name,Number number,Number min, Number max,boolean includeMin, boolean includeMax){
        // Both bounds are required, and a missing one is reported under the field's name; they
        // must be non-null before doubleValue is called below.
        Validators.notNull(name,min);
        Validators.notNull(name,max);
        // A null number is still passed on, so the range check reports it as out of range.
        Double n = null;
        if(number!=null) {
            n = number.doubleValue();
        }
        ConstraintViolations validate = VALIDATOR_NUMBER_RANGE.validate(RangeObject.create(n,
                min.doubleValue(),max.doubleValue(),
                includeMin, includeMax));
        // For range("age", 20, 1, 10) these build "[1" and "10]", so the default template reads
        // 'age' must range from [1,10]!. The bounds print through their own toString, so an
        // Integer 1 shows as 1, not 1.0.
        String mixPrefix = includeMin?"[":"(";
        String maxPrefix = includeMax?"]":")";
        isValid(validate, name,mixPrefix + min,max + maxPrefix);
    }

    /**
     * Joins all messages with ';' and then replaces every __0__ and __1__ in the joined text, so
     * the tokens from several violations are all resolved. The name is replaced first.
     */
    private static void isValid(ConstraintViolations violations, String name, Object arg1) {
        if (!violations.isValid()) {
            String messages = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";")).replace(wrap(0), name)
                    .replace(wrap(1), String.valueOf(arg1)) ;
            throw new GenericException(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(messages).build());
        }
    }

    /**
     * Works like the one-argument form and also replaces __2__, which range uses for the upper
     * bound.
     */
    private static void isValid(ConstraintViolations violations, String name, Object arg1,Object arg2) {
        if (!violations.isValid()) {
            String messages = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";")).replace(wrap(0), name)
                    .replace(wrap(1), String.valueOf(arg1))
                    .replace(wrap(2), String.valueOf(arg2)) ;
            throw new GenericException(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(messages).build());
        }
    }

    private static void isValid(ConstraintViolations violations, String name) {
        if (!violations.isValid()) {
            String messages = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";")).replace(wrap(0), name);
            throw new GenericException(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(messages).build());
        }
    }

    /**
     * For violations from validators made with builder: the messages are joined with ';' as they
     * are, with no token replacement.
     */
    public static void isValid(ConstraintViolations violations) {
        if (!violations.isValid()) {
            String messages = violations.stream().map(ConstraintViolation::message).collect(Collectors.joining(";"));
            throw new GenericException(ErrorMessageBuilder.fail(ErrorCodeEnum.PARAM).message(messages).build());
        }
    }

    // placeholder token, replaced by the real argument when the message is built
    private static String wrap(int n) {
        // wrap(2) gives __2__. The isValid overloads replace exactly these strings, so the two
        // must stay in step.
        return "__" + n + "__";
    }

}
