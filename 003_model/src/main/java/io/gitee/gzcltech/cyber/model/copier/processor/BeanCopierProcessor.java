package io.gitee.gzcltech.cyber.model.copier.processor;

import io.gitee.gzcltech.cyber.model.common.Consts;
import io.gitee.gzcltech.cyber.model.copier.BeanCopier;
import io.gitee.gzcltech.cyber.model.copier.IgnoreField;
import io.gitee.gzcltech.cyber.model.copier.InheritConfiguration;
import io.gitee.gzcltech.cyber.model.copier.Mapping;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.RecordComponentElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.type.WildcardType;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.Diagnostic;

/**
 * {@link BeanCopier} 注解处理器：编译期为被注解的接口生成实现类（接口名 + implSuffix）。
 * <p>
 * 每个抽象方法为 {@code T m(S source)}（新建目标）或 {@code void|T m(S source, T target)}（写入已有目标），
 * 按属性名（getter/setter、record 访问器）复制，规则来自方法上的 {@link Mapping}/{@link IgnoreField}/
 * {@link InheritConfiguration}，以及源、目标类字段上的 {@link Mapping}（方法上的优先）。
 */
@SupportedAnnotationTypes("io.gitee.gzcltech.cyber.model.copier.BeanCopier")
public class BeanCopierProcessor extends AbstractProcessor {

    private static final String GENERATED = "@javax.annotation.processing.Generated(\""
            + BeanCopierProcessor.class.getName() + "\")\n";

    private final Set<String> pending = new LinkedHashSet<>();
    private final Set<String> done = new HashSet<>();

    private Elements elements;
    private Types types;

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        elements = processingEnv.getElementUtils();
        types = processingEnv.getTypeUtils();
        // written one round after the interface is found, so that processors adding members to the
        // beans in place (Lombok) have run by then
        List<String> ready = new ArrayList<>(pending);
        pending.clear();
        for (Element element : roundEnv.getElementsAnnotatedWith(BeanCopier.class)) {
            pending.add(((TypeElement) element).getQualifiedName().toString());
        }
        if (roundEnv.processingOver()) {
            ready.addAll(pending);
            pending.clear();
        }
        for (String name : ready) {
            if (done.add(name)) {
                new Generator(elements.getTypeElement(name)).generate();
            }
        }
        return false;
    }

    /** One copy rule for a target property; {@code fromField} rules are skipped where they don't fit. */
    private record Rule(String source, String expression, String defaultValue, String dateFormat,
                        String zoneId, String numberFormat, boolean deepCopy, boolean fromField) {

        static Rule implicit(String name, boolean deepCopy) {
            return new Rule(name, "", "", "", "", "", deepCopy, false);
        }
    }

    private static final class Config {
        final Map<String, Rule> rules = new LinkedHashMap<>();
        final Set<String> ignored = new HashSet<>();

        void putAll(Config other) {
            rules.putAll(other.rules);
            ignored.removeAll(other.rules.keySet());
            ignored.addAll(other.ignored);
        }
    }

    /** A readable (getter) or writable (setter) property. */
    private record Prop(String name, String method, TypeMirror type) {
    }

    private final class Generator {
        private final TypeElement api;
        private final BeanCopier config;
        private final List<ExecutableElement> methods = new ArrayList<>();
        private final StringBuilder members = new StringBuilder();
        private final Map<String, String> helpers = new HashMap<>();
        private int counter;
        private boolean failed;
        private Element current;

        Generator(TypeElement api) {
            this.api = api;
            this.config = api.getAnnotation(BeanCopier.class);
        }

        void generate() {
            if (api.getKind() != ElementKind.INTERFACE || !api.getTypeParameters().isEmpty()) {
                error(api, "@BeanCopier goes on a non-generic interface");
                return;
            }
            String components = switch (config.componentModel()) {
                case "", Consts.COMPONENT_MODEL_DEFAULT -> "";
                case Consts.COMPONENT_MODEL_SPRING -> "@org.springframework.stereotype.Component\n";
                default -> {
                    error(api, "unknown componentModel \"" + config.componentModel() + "\" (default, spring)");
                    yield "";
                }
            };
            for (ExecutableElement method : ElementFilter.methodsIn(elements.getAllMembers(api))) {
                if (method.getModifiers().contains(Modifier.ABSTRACT)
                        && method.getEnclosingElement().getKind() == ElementKind.INTERFACE) {
                    methods.add(method);
                }
            }
            StringBuilder body = new StringBuilder();
            for (ExecutableElement method : methods) {
                body.append(method(method));
            }
            if (failed) {
                return;
            }
            String pkg = elements.getPackageOf(api).getQualifiedName().toString();
            String binary = elements.getBinaryName(api).toString();
            String name = (pkg.isEmpty() ? binary : binary.substring(pkg.length() + 1)) + config.implSuffix();
            String code = (pkg.isEmpty() ? "" : "package " + pkg + ";\n\n") + GENERATED + components
                    + "public class " + name + " implements " + api.getQualifiedName() + " {\n\n"
                    + body + members + "}\n";
            try (Writer writer = processingEnv.getFiler()
                    .createSourceFile(pkg.isEmpty() ? name : pkg + "." + name, api).openWriter()) {
                writer.write(code);
            } catch (IOException e) {
                error(api, "cannot write " + name + ": " + e.getMessage());
            }
        }

        /** {source type, target type} of a copy method, or null when it has another form. */
        private TypeMirror[] ends(ExecutableElement method) {
            ExecutableType type = (ExecutableType) types.asMemberOf((DeclaredType) api.asType(), method);
            List<? extends TypeMirror> params = type.getParameterTypes();
            TypeMirror result = type.getReturnType();
            boolean create = params.size() == 1 && result.getKind() != TypeKind.VOID;
            boolean update = params.size() == 2
                    && (result.getKind() == TypeKind.VOID || types.isSameType(result, params.get(1)));
            if (!method.getTypeParameters().isEmpty() || !create && !update) {
                return null;
            }
            TypeMirror target = create ? result : params.get(1);
            if (params.getFirst().getKind() != TypeKind.DECLARED || target.getKind() != TypeKind.DECLARED) {
                return null;
            }
            return new TypeMirror[]{params.getFirst(), target};
        }

        private String method(ExecutableElement method) {
            current = method;
            TypeMirror[] ends = ends(method);
            if (ends == null) {
                error(method, "a copy method is T name(S source) or void|T name(S source, T target), S and T classes");
                return "";
            }
            ExecutableType type = (ExecutableType) types.asMemberOf((DeclaredType) api.asType(), method);
            List<? extends VariableElement> params = method.getParameters();
            String source = params.getFirst().getSimpleName().toString();
            boolean create = params.size() == 1;
            String target = create ? "target$" : params.get(1).getSimpleName().toString();
            TypeMirror result = type.getReturnType();
            StringBuilder b = new StringBuilder("    @Override\n    public ").append(result).append(' ')
                    .append(method.getSimpleName()).append('(');
            for (int i = 0; i < params.size(); i++) {
                b.append(i == 0 ? "" : ", ").append(type.getParameterTypes().get(i)).append(' ')
                        .append(params.get(i).getSimpleName());
            }
            b.append(") {\n");
            String exit = result.getKind() == TypeKind.VOID ? "return;" : create ? "return null;" : "return " + target + ";";
            b.append("        if (").append(source).append(" == null").append(create ? "" : " || " + target + " == null")
                    .append(") {\n            ").append(exit).append("\n        }\n");
            if (create) {
                if (!instantiable(ends[1])) {
                    error(method, ends[1] + " needs a public no-argument constructor");
                    return "";
                }
                b.append("        ").append(ends[1]).append(' ').append(target).append(" = new ").append(ends[1]).append("();\n");
            }
            Config rules = new Config();
            fieldRules(rules, ends[0], true);
            fieldRules(rules, ends[1], false);
            rules.putAll(config(method, new HashSet<>(Set.of(method))));
            copyProperties(b, "        ", source, target, ends[0], ends[1], rules, false, method);
            if (result.getKind() != TypeKind.VOID) {
                b.append("        return ").append(target).append(";\n");
            }
            return b.append("    }\n\n").toString();
        }

        /** The method's own rules over those it inherits. */
        private Config config(ExecutableElement method, Set<ExecutableElement> visiting) {
            Config result = new Config();
            InheritConfiguration inherit = method.getAnnotation(InheritConfiguration.class);
            if (inherit != null) {
                ExecutableElement parent = inherited(method, inherit.name());
                if (parent != null && !visiting.add(parent)) {
                    error(method, "@InheritConfiguration runs in a circle through " + parent.getSimpleName());
                } else if (parent != null) {
                    result.putAll(config(parent, visiting));
                }
            }
            Config own = new Config();
            for (Mapping mapping : method.getAnnotationsByType(Mapping.class)) {
                add(own, mapping, null, false, method);
            }
            for (IgnoreField ignore : method.getAnnotationsByType(IgnoreField.class)) {
                own.ignored.add(ignore.value());
            }
            result.putAll(own);
            return result;
        }

        private ExecutableElement inherited(ExecutableElement method, String name) {
            TypeMirror[] ends = ends(method);
            List<ExecutableElement> found = new ArrayList<>();
            List<ExecutableElement> sameTypes = new ArrayList<>();
            for (ExecutableElement other : methods) {
                TypeMirror[] o = ends(other);
                boolean same = o != null && ends != null
                        && types.isSameType(o[0], ends[0]) && types.isSameType(o[1], ends[1]);
                if (other != method && (name.isEmpty() ? same : other.getSimpleName().contentEquals(name))) {
                    found.add(other);
                    if (same) {
                        sameTypes.add(other);
                    }
                }
            }
            if (found.size() > 1) {
                found = sameTypes;
            }
            if (found.size() != 1) {
                error(method, name.isEmpty()
                        ? "@InheritConfiguration finds no single other method with the same source and target types"
                        : "@InheritConfiguration names no single method \"" + name + "\"");
                return null;
            }
            return found.getFirst();
        }

        /** @Mapping on the fields of the source class (source = field) or the target class (target = field). */
        private void fieldRules(Config rules, TypeMirror type, boolean onSource) {
            Deque<TypeElement> chain = new ArrayDeque<>();
            for (TypeMirror t = type; t.getKind() == TypeKind.DECLARED; ) {
                TypeElement element = (TypeElement) ((DeclaredType) t).asElement();
                chain.push(element);
                t = element.getSuperclass();
            }
            for (TypeElement element : chain) {
                for (VariableElement field : ElementFilter.fieldsIn(element.getEnclosedElements())) {
                    for (Mapping mapping : field.getAnnotationsByType(Mapping.class)) {
                        add(rules, mapping, field.getSimpleName().toString(), onSource, field);
                    }
                }
            }
        }

        private void add(Config rules, Mapping mapping, String field, boolean onSource, Element where) {
            String source = mapping.source();
            List<String> targets = new ArrayList<>(List.of(mapping.target()));
            if (field != null && onSource && source.isEmpty()) {
                source = field;
            } else if (field != null && !onSource && targets.isEmpty()) {
                targets.add(field);
            }
            if (targets.isEmpty() && source.isEmpty()) {
                error(where, "@Mapping needs a source or a target");
                return;
            } else if (targets.isEmpty()) {
                targets.add(source);
            }
            try {
                if (!mapping.dateFormat().isEmpty()) {
                    DateTimeFormatter.ofPattern(mapping.dateFormat());
                }
                if (!mapping.zoneId().isEmpty()) {
                    ZoneId.of(mapping.zoneId());
                }
                if (!mapping.numberFormat().isEmpty()) {
                    new DecimalFormat(mapping.numberFormat());
                }
            } catch (RuntimeException e) {
                error(where, "@Mapping: " + e.getMessage());
                return;
            }
            String expression = mapping.expression().strip();
            if (expression.startsWith("java(") && expression.endsWith(")")) {
                expression = expression.substring(5, expression.length() - 1);
            }
            for (String target : targets) {
                if (mapping.ignore()) {
                    rules.ignored.add(target);
                    rules.rules.remove(target);
                    continue;
                }
                rules.ignored.remove(target);
                String from = !source.isEmpty() || !expression.isEmpty() ? source : target;
                rules.rules.put(target, new Rule(from, expression, mapping.defaultValue(), mapping.dateFormat(),
                        mapping.zoneId(), mapping.numberFormat(), mapping.deepCopy(), field != null));
            }
        }

        private void copyProperties(StringBuilder b, String indent, String source, String target, TypeMirror sourceType,
                                    TypeMirror targetType, Config rules, boolean deepCopy, Element where) {
            Map<String, Prop> readable = readable((DeclaredType) sourceType);
            Map<String, Prop> writable = writable((DeclaredType) targetType);
            for (Map.Entry<String, Rule> entry : rules.rules.entrySet()) {
                Rule rule = entry.getValue();
                if (rule.fromField() || rules.ignored.contains(entry.getKey())) {
                    continue;
                }
                if (!writable.containsKey(entry.getKey())) {
                    error(where, "no writable property \"" + entry.getKey() + "\" in " + targetType);
                }
                if (rule.expression().isEmpty() && !readable.containsKey(rule.source())) {
                    error(where, "no readable property \"" + rule.source() + "\" in " + sourceType);
                }
            }
            for (Prop property : writable.values()) {
                Rule rule = rules.ignored.contains(property.name()) ? null : rules.rules.get(property.name());
                if (rule == null && !rules.ignored.contains(property.name()) && readable.containsKey(property.name())) {
                    rule = Rule.implicit(property.name(), deepCopy);
                }
                if (rule != null && (!rule.expression().isEmpty() || readable.containsKey(rule.source()))) {
                    property(b, indent, source, target, property, readable.get(rule.source()), rule, where);
                }
            }
        }

        private void property(StringBuilder b, String indent, String source, String target, Prop to, Prop from,
                              Rule rule, Element where) {
            String local = "v$" + to.name();
            TypeMirror type = rule.expression().isEmpty() ? from.type() : to.type();
            String value = rule.expression().isEmpty() ? source + "." + from.method() + "()" : "(" + rule.expression() + ")";
            String converted = rule.expression().isEmpty() ? convert(local, type, to.type(), rule) : local;
            String fallback = rule.defaultValue().isEmpty() ? null
                    : convert(elements.getConstantExpression(rule.defaultValue()), string(), to.type(),
                    new Rule("", "", "", rule.dateFormat(), rule.zoneId(), rule.numberFormat(), false, false));
            if (converted == null) {
                error(where, "cannot copy " + from.name() + " (" + type + ") into " + to.name() + " (" + to.type()
                        + "); map it with an expression or ignore it");
                return;
            }
            if (!rule.defaultValue().isEmpty() && fallback == null) {
                error(where, "defaultValue of " + to.name() + " cannot become " + to.type());
                return;
            }
            String set = indent + target + "." + to.method() + "(%s);\n";
            b.append(indent).append(type).append(' ').append(local).append(" = ").append(value).append(";\n");
            if (type.getKind().isPrimitive()) {
                b.append(set.formatted(converted));
                return;
            }
            b.append(indent).append("if (").append(local).append(" != null) {\n")
                    .append("    ").append(set.formatted(converted)).append(indent).append('}');
            if (fallback != null) {
                b.append(" else {\n    ").append(set.formatted(fallback)).append(indent).append('}');
            } else if (!config.ignoreNull() && !to.type().getKind().isPrimitive()) {
                b.append(" else {\n    ").append(set.formatted("null")).append(indent).append('}');
            }
            b.append('\n');
        }

        /** Code turning the non-null value {@code v} of type {@code from} into {@code to}, or null. */
        private String convert(String v, TypeMirror from, TypeMirror to, Rule rule) {
            if (rule.deepCopy()) {
                String deep = deep(v, from, to);
                if (deep != null) {
                    return deep;
                }
            }
            if (!rule.dateFormat().isEmpty()) {
                if (isString(to) && (isA(from, "java.util.Date") || isA(from, "java.time.temporal.TemporalAccessor"))) {
                    boolean instant = isA(from, "java.util.Date") || is(from, "java.time.Instant");
                    return formatter(rule, instant) + ".format("
                            + (isA(from, "java.util.Date") ? "java.time.Instant.ofEpochMilli(" + v + ".getTime())" : v) + ")";
                }
                if (isString(from) && (is(to, "java.util.Date") || is(to, "java.time.Instant"))) {
                    String instant = "parseInstant$(" + v + ", " + formatter(rule, true) + ")";
                    helper("parseInstant", """
                                private static java.time.Instant parseInstant$(String value, java.time.format.DateTimeFormatter formatter) {
                                    java.time.temporal.TemporalAccessor parsed = formatter.parse(value);
                                    if (parsed.isSupported(java.time.temporal.ChronoField.INSTANT_SECONDS)) {
                                        return java.time.Instant.from(parsed);
                                    }
                                    java.time.LocalTime time = parsed.query(java.time.temporal.TemporalQueries.localTime());
                                    return java.time.LocalDate.from(parsed).atTime(time == null ? java.time.LocalTime.MIDNIGHT : time)
                                            .atZone(java.time.ZoneId.from(parsed)).toInstant();
                                }

                            """);
                    return is(to, "java.util.Date") ? "java.util.Date.from(" + instant + ")" : instant;
                }
                if (isString(from) && hasStatic(to, "parse", "java.lang.CharSequence", "java.time.format.DateTimeFormatter")) {
                    return types.erasure(to) + ".parse(" + v + ", " + formatter(rule, false) + ")";
                }
            }
            if (!rule.numberFormat().isEmpty()) {
                String format = elements.getConstantExpression(rule.numberFormat());
                if (isString(to) && isNumeric(from)) {
                    return "new java.text.DecimalFormat(" + format + ").format(" + v + ")";
                }
                if (isString(from) && isNumeric(to)) {
                    helper("parseDecimal", """
                                private static java.math.BigDecimal parseDecimal$(String value, String pattern) {
                                    java.text.DecimalFormat format = new java.text.DecimalFormat(pattern);
                                    format.setParseBigDecimal(true);
                                    try {
                                        java.lang.Number number = format.parse(value);
                                        return number instanceof java.math.BigDecimal decimal ? decimal : new java.math.BigDecimal(number.toString());
                                    } catch (java.text.ParseException e) {
                                        throw new IllegalArgumentException("\\"" + value + "\\" does not match " + pattern, e);
                                    }
                                }

                            """);
                    String parsed = "parseDecimal$(" + v + ", " + format + ")";
                    return types.isAssignable(type("java.math.BigDecimal"), to) ? parsed
                            : numeric(parsed, type("java.math.BigDecimal"), to);
                }
            }
            if (types.isAssignable(from, to)) {
                return v;
            }
            String method = method(from, to);
            if (method != null) {
                return "this." + method + "(" + v + ")";
            }
            if (isString(to)) {
                return "java.lang.String.valueOf(" + v + ")";
            }
            if (isString(from)) {
                return fromString(v, to);
            }
            if (isNumeric(from) && isNumeric(to)) {
                return numeric(v, from, to);
            }
            if (kind(from) == ElementKind.ENUM && kind(to) == ElementKind.ENUM) {
                return types.erasure(to) + ".valueOf(" + v + ".name())";
            }
            return null;
        }

        private String fromString(String v, TypeMirror to) {
            if (to.getKind().isPrimitive()) {
                String box = types.boxedClass((PrimitiveType) to).getQualifiedName().toString();
                return switch (to.getKind()) {
                    case BOOLEAN, BYTE, SHORT, LONG, FLOAT, DOUBLE -> box + ".parse"
                            + Character.toUpperCase(to.toString().charAt(0)) + to.toString().substring(1) + "(" + v + ")";
                    case INT -> "java.lang.Integer.parseInt(" + v + ")";
                    default -> null;
                };
            }
            if (kind(to) == ElementKind.ENUM || hasStatic(to, "valueOf", "java.lang.String")) {
                return types.erasure(to) + ".valueOf(" + v + ")";
            }
            if (hasStatic(to, "parse", "java.lang.CharSequence")) {
                return types.erasure(to) + ".parse(" + v + ")";
            }
            if (is(to, "java.math.BigDecimal") || is(to, "java.math.BigInteger")) {
                return "new " + to + "(" + v + ")";
            }
            return null;
        }

        private String numeric(String v, TypeMirror from, TypeMirror to) {
            TypeMirror primitive = primitive(to);
            if (primitive != null) {
                return from.getKind().isPrimitive() ? "(" + primitive + ") " + v : v + "." + primitive + "Value()";
            }
            TypeMirror source = primitive(from);
            if (is(to, "java.math.BigDecimal")) {
                return is(from, "java.math.BigInteger") ? "new java.math.BigDecimal(" + v + ")"
                        : source != null ? "java.math.BigDecimal.valueOf(" + v + ")" : null;
            }
            if (is(to, "java.math.BigInteger")) {
                return is(from, "java.math.BigDecimal") ? v + ".toBigInteger()"
                        : source != null && source.getKind() != TypeKind.FLOAT && source.getKind() != TypeKind.DOUBLE
                        ? "java.math.BigInteger.valueOf(" + v + ")" : null;
            }
            return null;
        }

        /** deepCopy: a copy method of the interface, or new collections, maps, arrays, dates and beans. */
        private String deep(String v, TypeMirror from, TypeMirror to) {
            String method = method(from, to);
            if (method != null) {
                return "this." + method + "(" + v + ")";
            }
            if (isA(from, "java.util.Date") && is(to, "java.util.Date")) {
                return "new java.util.Date(" + v + ".getTime())";
            }
            String key = from + "->" + to;
            if (helpers.containsKey(key)) {
                return "this." + helpers.get(key) + "(" + v + ")";
            }
            String name = "copy$" + counter++;
            helpers.put(key, name);
            StringBuilder b = new StringBuilder("    private ").append(to).append(' ').append(name).append('(')
                    .append(from).append(" source$) {\n");
            String element = null;
            if (from.getKind() == TypeKind.ARRAY && to.getKind() == TypeKind.ARRAY) {
                TypeMirror out = ((ArrayType) to).getComponentType();
                element = nullSafe("source$[i$]", ((ArrayType) from).getComponentType(), out);
                TypeMirror base = out;
                String dims = "";
                while (base.getKind() == TypeKind.ARRAY) {
                    base = ((ArrayType) base).getComponentType();
                    dims += "[]";
                }
                b.append("        ").append(to).append(" copy$ = new ").append(types.erasure(base)).append("[source$.length]")
                        .append(dims).append(";\n")
                        .append("        for (int i$ = 0; i$ < source$.length; i$++) {\n")
                        .append("            copy$[i$] = ").append(element).append(";\n        }\n");
            } else if (isA(from, "java.util.Collection") && isA(to, "java.util.Collection")) {
                TypeMirror in = typeArgument(from, "java.util.Collection", 0);
                TypeMirror out = typeArgument(to, "java.util.Collection", 0);
                String made = made(to, List.of(out), "java.util.ArrayList", "java.util.LinkedHashSet", "java.util.TreeSet");
                element = made == null ? null : nullSafe("e$", in, out);
                b.append("        ").append(made).append(";\n        for (").append(in).append(" e$ : source$) {\n")
                        .append("            copy$.add(").append(element).append(");\n        }\n");
            } else if (isA(from, "java.util.Map") && isA(to, "java.util.Map")) {
                TypeMirror[] in = {typeArgument(from, "java.util.Map", 0), typeArgument(from, "java.util.Map", 1)};
                TypeMirror[] out = {typeArgument(to, "java.util.Map", 0), typeArgument(to, "java.util.Map", 1)};
                String made = made(to, List.of(out), "java.util.LinkedHashMap", "java.util.TreeMap");
                String k = made == null ? null : nullSafe("e$.getKey()", in[0], out[0]);
                element = k == null ? null : nullSafe("e$.getValue()", in[1], out[1]);
                b.append("        ").append(made).append(";\n        for (java.util.Map.Entry<").append(in[0]).append(", ")
                        .append(in[1]).append("> e$ : source$.entrySet()) {\n            copy$.put(").append(k)
                        .append(", ").append(element).append(");\n        }\n");
            } else if (from.getKind() == TypeKind.DECLARED && !system(from) && isBean(to)) {
                element = "";
                b.append("        ").append(to).append(" copy$ = new ").append(to).append("();\n");
                Config rules = new Config();
                fieldRules(rules, from, true);
                fieldRules(rules, to, false);
                copyProperties(b, "        ", "source$", "copy$", from, to, rules, true, current);
            }
            if (element == null) {
                helpers.remove(key);
                return null;
            }
            members.append(b).append("        return copy$;\n    }\n\n");
            return "this." + name + "(" + v + ")";
        }

        /** Declaration of {@code copy$}: the target class itself, or the first implementation that fits it. */
        private String made(TypeMirror to, List<TypeMirror> arguments, String... implementations) {
            TypeElement element = (TypeElement) ((DeclaredType) to).asElement();
            if (instantiable(to)) {
                return to + " copy$ = new " + types.erasure(to) + (element.getTypeParameters().isEmpty() ? "()" : "<>()");
            }
            for (String implementation : implementations) {
                if (types.isAssignable(types.erasure(type(implementation)), types.erasure(to))) {
                    String args = arguments.stream().map(TypeMirror::toString).reduce((a, c) -> a + ", " + c).orElse("");
                    return implementation + "<" + args + "> copy$ = new " + implementation + "<>()";
                }
            }
            return null;
        }

        private String nullSafe(String v, TypeMirror from, TypeMirror to) {
            String converted = convert(v, from, to, Rule.implicit("", true));
            if (converted == null || from.getKind().isPrimitive() || converted.equals(v)) {
                return converted;
            }
            return v + " == null ? null : " + converted;
        }

        private String formatter(Rule rule, boolean needsZone) {
            String zone = !rule.zoneId().isEmpty() ? "java.time.ZoneId.of(" + elements.getConstantExpression(rule.zoneId()) + ")"
                    : needsZone ? "java.time.ZoneId.systemDefault()" : null;
            String init = "java.time.format.DateTimeFormatter.ofPattern(" + elements.getConstantExpression(rule.dateFormat())
                    + ")" + (zone == null ? "" : ".withZone(" + zone + ")");
            String key = "formatter " + init;
            if (!helpers.containsKey(key)) {
                helpers.put(key, "FORMATTER$" + counter++);
                members.append("    private static final java.time.format.DateTimeFormatter ").append(helpers.get(key))
                        .append(" = ").append(init).append(";\n\n");
            }
            return helpers.get(key);
        }

        private void helper(String key, String code) {
            if (helpers.put(key, key) == null) {
                members.append(code);
            }
        }

        /** A single-parameter copy method of the interface taking {@code from} and giving {@code to}. */
        private String method(TypeMirror from, TypeMirror to) {
            String assignable = null;
            for (ExecutableElement method : methods) {
                TypeMirror[] ends = ends(method);
                if (ends == null || method.getParameters().size() != 1) {
                    continue;
                }
                if (types.isSameType(from, ends[0]) && types.isSameType(ends[1], to)) {
                    return method.getSimpleName().toString();
                }
                if (assignable == null && types.isAssignable(from, ends[0]) && types.isAssignable(ends[1], to)) {
                    assignable = method.getSimpleName().toString();
                }
            }
            return assignable;
        }

        private Map<String, Prop> readable(DeclaredType type) {
            Map<String, Prop> result = new LinkedHashMap<>();
            TypeElement element = (TypeElement) type.asElement();
            for (RecordComponentElement component : element.getRecordComponents()) {
                result.put(component.getSimpleName().toString(), new Prop(component.getSimpleName().toString(),
                        component.getAccessor().getSimpleName().toString(),
                        ((ExecutableType) types.asMemberOf(type, component.getAccessor())).getReturnType()));
            }
            for (ExecutableElement method : ElementFilter.methodsIn(elements.getAllMembers(element))) {
                String name = method.getSimpleName().toString();
                if (!method.getModifiers().contains(Modifier.PUBLIC) || method.getModifiers().contains(Modifier.STATIC)
                        || !method.getParameters().isEmpty() || name.equals("getClass")) {
                    continue;
                }
                TypeMirror returned = ((ExecutableType) types.asMemberOf(type, method)).getReturnType();
                if (name.startsWith("get") && name.length() > 3 && returned.getKind() != TypeKind.VOID) {
                    result.putIfAbsent(propertyName(name.substring(3)), new Prop(propertyName(name.substring(3)), name, returned));
                } else if (name.startsWith("is") && name.length() > 2 && (returned.getKind() == TypeKind.BOOLEAN
                        || is(returned, "java.lang.Boolean"))) {
                    result.putIfAbsent(propertyName(name.substring(2)), new Prop(propertyName(name.substring(2)), name, returned));
                }
            }
            return result;
        }

        private Map<String, Prop> writable(DeclaredType type) {
            Map<String, Prop> result = new LinkedHashMap<>();
            for (ExecutableElement method : ElementFilter.methodsIn(elements.getAllMembers((TypeElement) type.asElement()))) {
                String name = method.getSimpleName().toString();
                if (method.getModifiers().contains(Modifier.PUBLIC) && !method.getModifiers().contains(Modifier.STATIC)
                        && method.getParameters().size() == 1 && name.startsWith("set") && name.length() > 3) {
                    result.putIfAbsent(propertyName(name.substring(3)), new Prop(propertyName(name.substring(3)), name,
                            ((ExecutableType) types.asMemberOf(type, method)).getParameterTypes().getFirst()));
                }
            }
            return result;
        }

        private boolean instantiable(TypeMirror type) {
            if (type.getKind() != TypeKind.DECLARED) {
                return false;
            }
            TypeElement element = (TypeElement) ((DeclaredType) type).asElement();
            return element.getKind() == ElementKind.CLASS && !element.getModifiers().contains(Modifier.ABSTRACT)
                    && ElementFilter.constructorsIn(element.getEnclosedElements()).stream().anyMatch(c ->
                    c.getParameters().isEmpty() && c.getModifiers().contains(Modifier.PUBLIC));
        }

        private boolean isBean(TypeMirror type) {
            return instantiable(type) && !system(type) && !writable((DeclaredType) type).isEmpty();
        }

        private boolean system(TypeMirror type) {
            String name = types.erasure(type).toString();
            return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.");
        }

        private TypeMirror typeArgument(TypeMirror type, String name, int index) {
            Deque<TypeMirror> queue = new ArrayDeque<>(List.of(type));
            while (!queue.isEmpty()) {
                TypeMirror t = queue.poll();
                if (t instanceof DeclaredType d && ((TypeElement) d.asElement()).getQualifiedName().contentEquals(name)) {
                    if (d.getTypeArguments().isEmpty()) {
                        break;
                    }
                    TypeMirror argument = d.getTypeArguments().get(index);
                    if (argument instanceof WildcardType w) {
                        argument = w.getExtendsBound() != null ? w.getExtendsBound()
                                : w.getSuperBound() != null ? w.getSuperBound() : type("java.lang.Object");
                    }
                    return argument;
                }
                queue.addAll(types.directSupertypes(t));
            }
            return type("java.lang.Object");
        }

        private boolean hasStatic(TypeMirror type, String name, String... parameters) {
            if (type.getKind() != TypeKind.DECLARED) {
                return false;
            }
            for (ExecutableElement method : ElementFilter.methodsIn(((DeclaredType) type).asElement().getEnclosedElements())) {
                if (method.getSimpleName().contentEquals(name) && method.getModifiers().contains(Modifier.STATIC)
                        && method.getModifiers().contains(Modifier.PUBLIC) && method.getParameters().size() == parameters.length
                        && types.isAssignable(method.getReturnType(), types.erasure(type))) {
                    boolean match = true;
                    for (int i = 0; i < parameters.length; i++) {
                        match &= types.erasure(method.getParameters().get(i).asType()).toString().equals(parameters[i]);
                    }
                    if (match) {
                        return true;
                    }
                }
            }
            return false;
        }

        private TypeMirror primitive(TypeMirror type) {
            if (type.getKind().isPrimitive()) {
                return type;
            }
            try {
                return types.unboxedType(type);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private boolean isNumeric(TypeMirror type) {
            TypeMirror primitive = primitive(type);
            return primitive != null ? primitive.getKind() != TypeKind.BOOLEAN && primitive.getKind() != TypeKind.CHAR
                    : isA(type, "java.lang.Number");
        }

        private ElementKind kind(TypeMirror type) {
            return type.getKind() == TypeKind.DECLARED ? ((DeclaredType) type).asElement().getKind() : null;
        }

        private TypeMirror string() {
            return type("java.lang.String");
        }

        private boolean isString(TypeMirror type) {
            return is(type, "java.lang.String");
        }

        private boolean is(TypeMirror type, String name) {
            return type.getKind() == TypeKind.DECLARED && types.isSameType(types.erasure(type), types.erasure(type(name)));
        }

        private boolean isA(TypeMirror type, String name) {
            return type.getKind() == TypeKind.DECLARED && types.isAssignable(types.erasure(type), types.erasure(type(name)));
        }

        private TypeMirror type(String name) {
            return elements.getTypeElement(name).asType();
        }

        private void error(Element element, String message) {
            failed = true;
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, element);
        }
    }

    /** Property name of a getter/setter suffix, as java.beans decapitalizes it. */
    private static String propertyName(String suffix) {
        if (suffix.length() > 1 && Character.isUpperCase(suffix.charAt(0)) && Character.isUpperCase(suffix.charAt(1))) {
            return suffix;
        }
        return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    }
}
