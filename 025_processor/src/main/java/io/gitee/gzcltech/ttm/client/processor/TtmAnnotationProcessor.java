/*
 * Generates Java source at compile time from methods marked @DefineTcc, @DefineSaga or @DefineMsg
 * and from classes marked @TransCatalog. For each annotated method it derives a branch key, writes
 * a BranchHandler class that calls that method on a Spring bean, and records one registration line
 * in registryBindings. For each catalog class it finds the companion methods by naming convention
 * (confirm/cancel, revert, query), also writes handlers for those, and emits a constants class of
 * TccBranchSpec, SagaBranchSpec and MsgBranchSpec fields that point at the handler classes. The
 * collected registration lines are written once, in the final round, into
 * GeneratedTtmBranchRegistry.registerAll.
 */
package io.gitee.gzcltech.ttm.client.processor;

import io.gitee.gzcltech.ttm.client.annotation.DefineMsg;
import io.gitee.gzcltech.ttm.client.annotation.DefineSaga;
import io.gitee.gzcltech.ttm.client.annotation.DefineTcc;
import io.gitee.gzcltech.ttm.client.annotation.TransCatalog;
import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.core.util.MapUtils;
import io.gitee.gzcltech.ttm.core.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

/**
 * 编译期生成 Handler、注册表和 {@link io.gitee.gzcltech.ttm.client.branch.TccBranchSpec} 常量。
 */
@SupportedAnnotationTypes({
  "io.gitee.gzcltech.ttm.client.annotation.TransCatalog",
  "io.gitee.gzcltech.ttm.client.annotation.DefineTcc",
  "io.gitee.gzcltech.ttm.client.annotation.DefineSaga",
  "io.gitee.gzcltech.ttm.client.annotation.DefineMsg"
})
@SupportedSourceVersion(SourceVersion.RELEASE_25)
public class TtmAnnotationProcessor extends AbstractProcessor {
  // Branch key to one generated registry statement, filled across every round and only written out
  // when processing is over. Being a LinkedHashMap, the statements keep the order in which each
  // key was first recorded; putting an existing key again replaces its line without moving it.
  private final Map<String, String> registryBindings = new LinkedHashMap<>();

  // Runs once per round: it binds annotated methods, then builds catalog classes, which can add
  // more bindings for companion methods. Only after both steps does it emit the registry, so the
  // registry sees every binding.
  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    registerPhaseBindings(roundEnv, DefineTcc.class);
    registerPhaseBindings(roundEnv, DefineSaga.class);
    registerPhaseBindings(roundEnv, DefineMsg.class);

    // The cast assumes @TransCatalog sits only on type declarations.
    for (Element element : roundEnv.getElementsAnnotatedWith(TransCatalog.class)) {
      TypeElement catalogClass = (TypeElement) element;
      writeCatalog(catalogClass, roundEnv);
    }

    // Held back until the last round so bindings from all earlier rounds end up in one registry;
    // with no bindings at all, no registry class is generated.
    if (roundEnv.processingOver() && MapUtils.isNotEmpty(registryBindings)) {
      writeRegistry(
          StringUtils.join(registryBindings.values(), ""));
    }
    // Returning false leaves the annotations unclaimed, so other processors can still see them.
    return false;
  }

  // Writes the handler source for one method and records how the registry will construct it; a
  // blank key skips both.
  private void appendBinding(Element element, String branchKey) {
    if (StringUtils.isBlank(branchKey)) {
      return;
    }
    var method = (ExecutableElement) element;
    var clazz = (TypeElement) method.getEnclosingElement();
    // For example, key "order.pay" gives handler class OrderPayBranchHandler.
    var handlerName = handlerClassName(branchKey);
    writeHandlerClass(handlerName, branchKey, clazz, method);
    var targetType = clazz.getQualifiedName().toString();
    // For target class com.x.OrderService this stores "registry.register(new
    // OrderPayBranchHandler((com.x.OrderService) beanFactory.getBean(com.x.OrderService.class)));"
    // with a trailing newline, so joined lines form the registerAll body.
    registryBindings.put(
        branchKey,
        "    registry.register(new %s((%s) beanFactory.getBean(%s.class)));\n"
            .formatted(handlerName, targetType, targetType));
  }

  // Builds the handler source: a static Type field per distinct payload parameter type, a
  // constructor taking the target bean, branchKey() returning the key, and handle() forwarding to
  // the target method. The class goes into the fixed gen package.
  private void writeHandlerClass(
      String handlerName, String branchKey, TypeElement clazz, ExecutableElement method) {
    var targetType = clazz.getQualifiedName().toString();
    var payloadTypes = collectPayloadTypes(method);
    var payloadTypeFields = generatePayloadTypeFields(payloadTypes);
    var handleBody = generateHandleBody(method, payloadTypes);
    // Each generated payload field line ends in a newline, so the "%s  private final" placeholder
    // still leaves the target field on its own indented line; when there are no payload types it
    // collapses to just that field.
    var source =
        """
        package io.gitee.gzcltech.ttm.client.gen;

        import io.gitee.gzcltech.ttm.client.TransContext;
        import io.gitee.gzcltech.ttm.core.json.TtmGson;
        import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
        import io.gitee.gzcltech.ttm.core.model.BranchResult;

        /**
         * 编译期生成的 {@code %s} 分支处理器。
         *
         * @author example-team
         */
        public final class %s implements BranchHandler {

          private static final com.google.gson.Gson GSON = TtmGson.get();
        %s  private final %s target;

          /**
           * 创建分支处理器。
           *
           * @param target 分支目标 Bean
           */
          public %s(%s target) {
            this.target = target;
          }

          /** {@inheritDoc} */
          @Override
          public String branchKey() {
            return "%s";
          }

          /** {@inheritDoc} */
          @Override
          public BranchResult handle(TransContext ctx, String payloadJson) {
            %s
          }
        }
        """.formatted(
            branchKey,
            handlerName,
            payloadTypeFields,
            targetType,
            handlerName,
            targetType,
            branchKey,
            handleBody);

    writeSource("io.gitee.gzcltech.ttm.client.gen." + handlerName, source);
  }

  // Produces the statements inside handle(): it returns the target call's value directly when the
  // method itself yields BranchResult, otherwise it calls the method and returns
  // BranchResult.SUCCESS.
  private String generateHandleBody(ExecutableElement method, List<PayloadTypeField> payloadTypes) {
    List<? extends VariableElement> params = method.getParameters();
    String returnType = method.getReturnType().toString();
    // Compared as a type string, so only the exact qualified BranchResult type counts as a
    // result-returning method.
    boolean returnsBranchResult = "io.gitee.gzcltech.ttm.core.model.BranchResult".equals(returnType);
    String invocation = buildInvocation(method.getSimpleName().toString(), params, payloadTypes);
    if (returnsBranchResult) {
      return "return " + invocation + ";";
    }
    return invocation + ";\n    return BranchResult.SUCCESS;";
  }

  // Renders "target.name(args)" with one argument expression per parameter, in declaration order.
  private String buildInvocation(
      String methodName, List<? extends VariableElement> params, List<PayloadTypeField> payloadTypes) {
    if (CollectionUtils.isEmpty(params)) {
      return "target." + methodName + "()";
    }
    // The payload types were deduplicated by type string, so each parameter type maps to exactly
    // one static field name.
    Map<String, String> typeToField = new HashMap<>();
    for (PayloadTypeField field : payloadTypes) {
      typeToField.put(field.typeName(), field.fieldName());
    }
    StringBuilder args = new StringBuilder();
    for (int i = 0; i < params.size(); i++) {
      if (i > 0) {
        args.append(", ");
      }
      args.append(argExpression(params.get(i), typeToField));
    }
    return "target." + methodName + "(" + args + ")";
  }

  // TransContext parameters receive the handler's ctx, String parameters receive the raw payload
  // text, and every other parameter is the whole payload JSON deserialised with Gson into its
  // type.
  private String argExpression(VariableElement param, Map<String, String> typeToField) {
    String type = param.asType().toString();
    if ("io.gitee.gzcltech.ttm.client.TransContext".equals(type)) {
      return "ctx";
    }
    if ("java.lang.String".equals(type) || "String".equals(type)) {
      return "payloadJson";
    }
    // For a parameter of type com.x.OrderReq this yields "GSON.fromJson(payloadJson,
    // PAYLOAD_TYPE_ORDERREQ_0)". The lookup relies on collectPayloadTypes having skipped exactly
    // the same TransContext and String types.
    return "GSON.fromJson(payloadJson, " + typeToField.get(type) + ")";
  }

  // Lists one field descriptor per distinct parameter type that needs Gson, in first-seen order,
  // skipping TransContext and String just as argExpression does.
  private List<PayloadTypeField> collectPayloadTypes(ExecutableElement method) {
    List<PayloadTypeField> fields = new ArrayList<>();
    Set<String> seenTypes = new HashSet<>();
    for (VariableElement param : method.getParameters()) {
      String typeName = param.asType().toString();
      if ("io.gitee.gzcltech.ttm.client.TransContext".equals(typeName)
          || "java.lang.String".equals(typeName)
          || "String".equals(typeName)) {
        continue;
      }
      // Repeated types get no second field. The running list size is appended so that names built
      // only from the text after the last dot stay unique: java.util.List<com.x.Item> becomes
      // PAYLOAD_TYPE_ITEM__0, and a later com.x.Item becomes PAYLOAD_TYPE_ITEM_1.
      if (seenTypes.add(typeName)) {
        fields.add(new PayloadTypeField(
            payloadTypeFieldName(typeName) + "_" + fields.size(), typeTokenInit(param.asType()), typeName));
      }
    }
    return fields;
  }

  // Emits one "private static final java.lang.reflect.Type" declaration per payload type, each
  // ending in a newline; an empty list yields an empty string.
  private String generatePayloadTypeFields(List<PayloadTypeField> payloadTypes) {
    if (CollectionUtils.isEmpty(payloadTypes)) {
      return "";
    }
    StringBuilder fields = new StringBuilder();
    for (PayloadTypeField payloadType : payloadTypes) {
      fields.append("  private static final java.lang.reflect.Type ")
          .append(payloadType.fieldName())
          .append(" = ")
          .append(payloadType.typeTokenInit())
          .append(";\n");
    }
    return fields.toString();
  }

  // Builds a Gson TypeToken expression that keeps generic arguments, so fromJson can produce
  // parameterised collections and not raw ones.
  private String typeTokenInit(TypeMirror type) {
    if (type.getKind() == TypeKind.DECLARED) {
      var declared = (DeclaredType) type;
      List<? extends TypeMirror> args = declared.getTypeArguments();
      String raw = binaryNameClassLiteral(declared);
      if (CollectionUtils.isEmpty(args)) {
        return "com.google.gson.reflect.TypeToken.get(" + raw + ").getType()";
      }
      // For java.util.List<com.x.Item> this gives
      // "com.google.gson.reflect.TypeToken.getParameterized(java.util.List.class,
      // com.x.Item.class).getType()".
      StringBuilder init =
          new StringBuilder("com.google.gson.reflect.TypeToken.getParameterized(").append(raw);
      for (TypeMirror arg : args) {
        init.append(", ").append(typeTokenArg(arg));
      }
      return init.append(").getType()").toString();
    }
    // An array such as com.x.Item[] becomes TypeToken.get(com.x.Item[].class).
    if (type.getKind() == TypeKind.ARRAY) {
      var array = (ArrayType) type;
      return "com.google.gson.reflect.TypeToken.get(" + binaryNameClassLiteral(array) + ").getType()";
    }
    // Primitives and any other kind fall back to a plain class literal.
    return "com.google.gson.reflect.TypeToken.get(" + classLiteral(type) + ").getType()";
  }

  // Renders one argument for getParameterized. A generic argument recurses into typeTokenInit,
  // whose result is itself a Type, so List<Map<String, Item>> nests correctly. A plain class or
  // array becomes a class literal.
  private String typeTokenArg(TypeMirror arg) {
    if (arg.getKind() == TypeKind.DECLARED
        && CollectionUtils.isNotEmpty(((DeclaredType) arg).getTypeArguments())) {
      return typeTokenInit(arg);
    }
    if (arg.getKind() == TypeKind.DECLARED) {
      return binaryNameClassLiteral((DeclaredType) arg);
    }
    if (arg.getKind() == TypeKind.ARRAY) {
      return binaryNameClassLiteral((ArrayType) arg);
    }
    // Type arguments of any other kind, such as wildcards or type variables, are treated as
    // Object.
    return "java.lang.Object.class";
  }

  // Uses the qualified name, so a nested type renders as Outer.Inner.class.
  private String binaryNameClassLiteral(DeclaredType declared) {
    var typeElement = (TypeElement) declared.asElement();
    return typeElement.getQualifiedName() + ".class";
  }

  // Relies on the array type's string form, e.g. "int[]" gives "int[].class".
  private String binaryNameClassLiteral(ArrayType array) {
    return array.toString() + ".class";
  }

  // Name of the static Type field, the expression that initialises it, and the parameter type
  // string used to match arguments to the field.
  private record PayloadTypeField(String fieldName, String typeTokenInit, String typeName) {}

  // Takes the text after the last dot, uppercases letters and digits and turns anything else into
  // an underscore: "java.util.Map<java.lang.String,com.x.Item>" gives PAYLOAD_TYPE_ITEM_.
  private String payloadTypeFieldName(String typeName) {
    String simple = typeName;
    int lastDot = typeName.lastIndexOf('.');
    if (lastDot >= 0) {
      simple = typeName.substring(lastDot + 1);
    }
    var name = new StringBuilder("PAYLOAD_TYPE_");
    for (int i = 0; i < simple.length(); i++) {
      char c = simple.charAt(i);
      if (Character.isLetterOrDigit(c)) {
        name.append(Character.toUpperCase(c));
      } else {
        name.append('_');
      }
    }
    return name.toString();
  }

  // Class literal for the handler of a key, used in catalog spec constants; it must match the
  // class name writeHandlerClass produces.
  private String handlerClassLiteral(String branchKey) {
    return "io.gitee.gzcltech.ttm.client.gen." + handlerClassName(branchKey) + ".class";
  }

  // Splits the key on dots, drops empty segments and uppercases each segment's first character:
  // "order..pay" and "order.pay" both give OrderPayBranchHandler.
  private String handlerClassName(String branchKey) {
    StringBuilder name = new StringBuilder();
    for (String segment : branchKey.split("\\.")) {
      if (StringUtils.isEmpty(segment)) {
        continue;
      }
      name.append(Character.toUpperCase(segment.charAt(0)));
      if (segment.length() > 1) {
        name.append(segment.substring(1));
      }
    }
    name.append("BranchHandler");
    return name.toString();
  }

  // Only java.lang.String changes form, becoming String.class; every other name is used verbatim
  // with ".class".
  private String classLiteral(TypeMirror type) {
    String name = type.toString();
    if ("java.lang.String".equals(name) || "String".equals(name)) {
      return "String.class";
    }
    if ("int".equals(name)) {
      return "int.class";
    }
    if ("long".equals(name)) {
      return "long.class";
    }
    return name + ".class";
  }

  // Wraps the joined registration lines in a final, non-instantiable class whose static
  // registerAll constructs each handler from the Spring bean factory.
  private void writeRegistry(String body) {
    var source =
        """
        package io.gitee.gzcltech.ttm.client.gen;

        import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
        import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

        /**
         * 编译期生成的分支绑定。
         *
         * @author example-team
         */
        public final class GeneratedTtmBranchRegistry {
          /** 禁止实例化。 */
          private GeneratedTtmBranchRegistry() {}

          /**
           * 注册所有编译期生成的分支处理器。
           *
           * @param registry 分支注册表
           * @param beanFactory Spring Bean 工厂
           */
          public static void registerAll(TtmBranchRegistry registry, ConfigurableListableBeanFactory beanFactory) {
        %s  }
        }
        """.formatted(body);

    writeSource("io.gitee.gzcltech.ttm.client.gen.GeneratedTtmBranchRegistry", source);
  }

  // Emits a constants class named by the catalog's value, in the catalog class's own package,
  // holding the TCC, Saga and Msg spec fields in that order.
  private void writeCatalog(TypeElement catalogClass, RoundEnvironment roundEnv) {
    var catalog = catalogClass.getAnnotation(
        io.gitee.gzcltech.ttm.client.annotation.TransCatalog.class);
    if (catalog == null) {
      return;
    }
    var elements = processingEnv.getElementUtils();
    String pkg = elements.getPackageOf(catalogClass).getQualifiedName().toString();
    String className = catalog.value();

    var fields = new StringBuilder();
    appendTccCatalogFields(fields, catalogClass);
    appendSagaCatalogFields(fields, catalogClass);
    appendMsgCatalogFields(fields, catalogClass);

    // A catalog with no annotated branch methods produces no class.
    if (fields.isEmpty()) {
      return;
    }

    var source =
        """
        package %s;

        import io.gitee.gzcltech.ttm.client.branch.MsgBranchSpec;
        import io.gitee.gzcltech.ttm.client.branch.SagaBranchSpec;
        import io.gitee.gzcltech.ttm.client.branch.TccBranchSpec;

        /** 编译期生成的分支编排常量。 @author example-team */
        public final class %s {
          private %s() {}

        %s}
        """.formatted(pkg, className, className, fields);

    writeSource(pkg + "." + className, source);
  }

  // Assumes every element carrying the annotation is a method whose enclosing element is a type;
  // any other placement fails the cast.
  private void registerPhaseBindings(RoundEnvironment roundEnv, Class<? extends Annotation> annotationType) {
    for (Element element : roundEnv.getElementsAnnotatedWith(annotationType)) {
      var method = (ExecutableElement) element;
      var clazz = (TypeElement) method.getEnclosingElement();
      appendBinding(element, resolveMethodBranchKey(method, clazz));
    }
  }

  // Groups @DefineTcc methods by their name, finds the matching confirm and cancel methods and
  // emits one TccBranchSpec per group.
  private void appendTccCatalogFields(StringBuilder fields, TypeElement catalogClass) {
    // Iterating a HashMap gives no fixed order, so the order of TCC constants in the generated
    // class is not defined.
    Map<String, ExecutableElement> tries = new HashMap<>();
    for (Element member : catalogClass.getEnclosedElements()) {
      if (!(member instanceof ExecutableElement method)) {
        continue;
      }
      var tccAnn = method.getAnnotation(io.gitee.gzcltech.ttm.client.annotation.DefineTcc.class);
      if (tccAnn == null) {
        continue;
      }
      putTcc(tries, tccAnn.name(), method, catalogClass);
    }
    for (Map.Entry<String, ExecutableElement> entry : tries.entrySet()) {
      String branchName = entry.getKey();
      ExecutableElement tryMethod = entry.getValue();
      String tryMethodName = tryMethod.getSimpleName().toString();
      // Try method "pay" requires companions named confirmPay and cancelPay in the same class.
      String confirmMethodName = "confirm" + capitalize(tryMethodName);
      String cancelMethodName = "cancel" + capitalize(tryMethodName);
      // Lookup is by simple name only, so with overloads the first declared match is used; a
      // missing companion throws IllegalStateException.
      ExecutableElement confirmMethod = findMethodByName(catalogClass, confirmMethodName);
      if (confirmMethod == null) {
        throw new IllegalStateException(
            "missing confirm method '" + confirmMethodName + "' for " + branchName
                + " in " + catalogClass.getQualifiedName());
      }
      ExecutableElement cancelMethod = findMethodByName(catalogClass, cancelMethodName);
      if (cancelMethod == null) {
        throw new IllegalStateException(
            "missing cancel method '" + cancelMethodName + "' for " + branchName
                + " in " + catalogClass.getQualifiedName());
      }

      String tryKey = resolveMethodBranchKey(tryMethod, catalogClass);
      String confirmKey = resolveMethodBranchKey(confirmMethod, catalogClass);
      String cancelKey = resolveMethodBranchKey(cancelMethod, catalogClass);
      // The try method already got its handler through registerPhaseBindings because it carries
      // @DefineTcc; here only confirm and cancel are bound.
      appendBinding(confirmMethod, confirmKey);
      appendBinding(cancelMethod, cancelKey);

      fields
          .append("  /** TCC {@code ")
          .append(branchName)
          .append("}: ")
          .append(javadocMethodLink(catalogClass, tryMethod))
          .append(" / ")
          .append(javadocMethodLink(catalogClass, confirmMethod))
          .append(" / ")
          .append(javadocMethodLink(catalogClass, cancelMethod))
          .append(". */\n");
      // The TCC name is used unchanged both as the constant identifier and as the spec's first
      // argument, so it must be a valid Java identifier.
      fields
          .append("  public static final TccBranchSpec ")
          .append(branchName)
          .append(" = TccBranchSpec.of(\"")
          .append(branchName)
          .append("\", ")
          .append(handlerClassLiteral(tryKey))
          .append(", ")
          .append(handlerClassLiteral(confirmKey))
          .append(", ")
          .append(handlerClassLiteral(cancelKey))
          .append(");\n\n");
    }
  }

  // Emits one SagaBranchSpec per @DefineSaga method, pairing it with the revert method named after
  // it.
  private void appendSagaCatalogFields(StringBuilder fields, TypeElement catalogClass) {
    for (Element member : catalogClass.getEnclosedElements()) {
      if (!(member instanceof ExecutableElement actionMethod)) {
        continue;
      }
      var sagaAnn = actionMethod.getAnnotation(io.gitee.gzcltech.ttm.client.annotation.DefineSaga.class);
      if (sagaAnn == null) {
        continue;
      }
      // The name is required and trimmed and becomes the constant name. The branch id is the
      // explicit branchId when non-blank, otherwise the same name.
      String sagaName = requireName(sagaAnn.name(), "@DefineSaga", catalogClass, actionMethod);
      String name = constantName(actionMethod.getSimpleName().toString(), sagaName);
      String branchId = resolveBranchId(sagaAnn.branchId(), sagaName, actionMethod);
      String actionMethodName = actionMethod.getSimpleName().toString();
      // Action "reserve" requires a companion "revertReserve"; only the revert handler is bound
      // here, since the annotated action is bound in process.
      String revertMethodName = "revert" + capitalize(actionMethodName);
      ExecutableElement revertMethod = findMethodByName(catalogClass, revertMethodName);
      if (revertMethod == null) {
        throw new IllegalStateException(
            "missing revert method '" + revertMethodName + "' for " + name
                + " in " + catalogClass.getQualifiedName());
      }
      String actionKey = resolveMethodBranchKey(actionMethod, catalogClass);
      String compensateKey = resolveMethodBranchKey(revertMethod, catalogClass);
      appendBinding(revertMethod, compensateKey);

      fields
          .append("  /** Saga {@code ")
          .append(name)
          .append("}: ")
          .append(javadocMethodLink(catalogClass, actionMethod))
          .append(" / ")
          .append(javadocMethodLink(catalogClass, revertMethod))
          .append(". */\n");
      fields
          .append("  public static final SagaBranchSpec ")
          .append(name)
          .append(" = SagaBranchSpec.of(\"")
          .append(branchId)
          .append("\", ")
          .append(handlerClassLiteral(actionKey))
          .append(", ")
          .append(handlerClassLiteral(compensateKey))
          .append(");\n\n");
    }
  }

  // Emits one MsgBranchSpec per @DefineMsg method, pairing it with its query method.
  private void appendMsgCatalogFields(StringBuilder fields, TypeElement catalogClass) {
    for (Element member : catalogClass.getEnclosedElements()) {
      if (!(member instanceof ExecutableElement actionMethod)) {
        continue;
      }
      var msgAnn = actionMethod.getAnnotation(io.gitee.gzcltech.ttm.client.annotation.DefineMsg.class);
      if (msgAnn == null) {
        continue;
      }
      String msgName = requireName(msgAnn.name(), "@DefineMsg", catalogClass, actionMethod);
      String name = constantName(actionMethod.getSimpleName().toString(), msgName);
      // Msg has no explicit branch id, so the id is always the trimmed name.
      String branchId = resolveBranchId("", msgName, actionMethod);
      String actionMethodName = actionMethod.getSimpleName().toString();
      String queryMethodName = "query" + capitalize(actionMethodName);
      ExecutableElement queryMethod = findMethodByName(catalogClass, queryMethodName);
      if (queryMethod == null) {
        throw new IllegalStateException(
            "missing query method '" + queryMethodName + "' for " + name
                + " in " + catalogClass.getQualifiedName());
      }
      String actionKey = resolveMethodBranchKey(actionMethod, catalogClass);
      String queryPreparedKey = resolveMethodBranchKey(queryMethod, catalogClass);
      appendBinding(queryMethod, queryPreparedKey);

      fields
          .append("  /** Msg {@code ")
          .append(name)
          .append("}: ")
          .append(javadocMethodLink(catalogClass, queryMethod))
          .append(" / ")
          .append(javadocMethodLink(catalogClass, actionMethod))
          .append(". */\n");
      // Argument order differs from Saga: the query handler comes before the action handler.
      fields
          .append("  public static final MsgBranchSpec ")
          .append(name)
          .append(" = MsgBranchSpec.of(\"")
          .append(branchId)
          .append("\", ")
          .append(handlerClassLiteral(queryPreparedKey))
          .append(", ")
          .append(handlerClassLiteral(actionKey))
          .append(");\n\n");
    }
  }

  // Rejects a blank annotation name with an exception that names the annotation, class and method.
  // Otherwise it returns the name with surrounding whitespace removed.
  private String requireName(
      String name, String label, TypeElement catalogClass, ExecutableElement method) {
    if (StringUtils.isBlank(name)) {
      throw new IllegalStateException(
          label + " name required on " + catalogClass.getQualifiedName() + "." + method.getSimpleName());
    }
    return name.trim();
  }

  // Builds a Javadoc link with parameter types, e.g. {@link com.x.OrderService#pay(TransContext,
  // OrderReq)}, so overloads are linked to the exact method.
  private String javadocMethodLink(TypeElement clazz, ExecutableElement method) {
    return "{@link "
        + clazz.getQualifiedName()
        + "#"
        + method.getSimpleName()
        + javadocParamTypes(method)
        + "}";
  }

  private String javadocParamTypes(ExecutableElement method) {
    List<? extends VariableElement> params = method.getParameters();
    if (CollectionUtils.isEmpty(params)) {
      return "()";
    }
    var signature = new StringBuilder("(");
    for (int i = 0; i < params.size(); i++) {
      if (i > 0) {
        signature.append(", ");
      }
      signature.append(javadocTypeName(params.get(i).asType()));
    }
    signature.append(")");
    return signature.toString();
  }

  // Shortens only the textual type name: project types under io.gitee.gzcltech keep the part after
  // their last dot, java.lang types lose that prefix, and any other name, including generic ones,
  // stays as it is.
  private String javadocTypeName(TypeMirror type) {
    String name = type.toString();
    if (name.startsWith("io.gitee.gzcltech.")) {
      int lastDot = name.lastIndexOf('.');
      return lastDot >= 0 ? name.substring(lastDot + 1) : name;
    }
    if (name.startsWith("java.lang.")) {
      return name.substring("java.lang.".length());
    }
    return name;
  }

  // Validates the name and keeps at most one try method per TCC name; a second method with the
  // same name throws.
  private void putTcc(
      Map<String, ExecutableElement> tries,
      String name,
      ExecutableElement method,
      TypeElement catalogClass) {
    // The trimmed result is discarded, so the map key is the name exactly as written in the
    // annotation.
    requireName(name, "@DefineTcc", catalogClass, method);
    if (tries.containsKey(name)) {
      throw new IllegalStateException(
          "duplicate TCC name '" + name + "' on " + catalogClass.getQualifiedName());
    }
    tries.put(name, method);
  }

  // Returns the first method of that simple name declared directly in the class, or null when
  // there is none.
  private ExecutableElement findMethodByName(TypeElement catalogClass, String methodName) {
    for (Element member : catalogClass.getEnclosedElements()) {
      if (member instanceof ExecutableElement method
          && method.getSimpleName().contentEquals(methodName)) {
        return method;
      }
    }
    return null;
  }

  // Key is "prefix.method" when the class has a non-blank @TransCatalog prefix, otherwise
  // "SimpleClassName.method"; for example OrderService.pay gives "OrderService.pay".
  private String resolveMethodBranchKey(ExecutableElement method, TypeElement clazz) {
    String methodName = method.getSimpleName().toString();
    String prefix = catalogPrefix(clazz);
    if (StringUtils.isNotBlank(prefix)) {
      return prefix + "." + methodName;
    }
    return clazz.getSimpleName().toString() + "." + methodName;
  }

  // Returns an empty string when the class has no @TransCatalog or its prefix is blank.
  private String catalogPrefix(TypeElement clazz) {
    var catalog = clazz.getAnnotation(
        io.gitee.gzcltech.ttm.client.annotation.TransCatalog.class);
    if (catalog != null && StringUtils.isNotBlank(catalog.prefix())) {
      return catalog.prefix();
    }
    return "";
  }

  // Uppercases only the first character; null or empty input is returned unchanged.
  private String capitalize(String name) {
    if (StringUtils.isEmpty(name)) {
      return name;
    }
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  // Order of precedence: the explicit id, then the name, then a constant-style form of the method
  // name.
  private String resolveBranchId(String explicitBranchId, String name, ExecutableElement method) {
    if (StringUtils.isNotBlank(explicitBranchId)) {
      return explicitBranchId;
    }
    if (StringUtils.isNotBlank(name)) {
      return name;
    }
    return constantName(method.getSimpleName().toString(), "");
  }

  // A non-blank explicit name wins. Otherwise the method name is converted: createOrderSpec loses
  // its "Spec" suffix and becomes CREATE_ORDER.
  private String constantName(String methodName, String explicitName) {
    if (StringUtils.isNotBlank(explicitName)) {
      return explicitName;
    }
    String base = methodName;
    if (base.endsWith("Spec")) {
      base = base.substring(0, base.length() - 4);
    }
    var sb = new StringBuilder();
    for (int i = 0; i < base.length(); i++) {
      char c = base.charAt(i);
      // An underscore goes before every uppercase letter except the first character, so a run like
      // "HTTPCall" becomes H_T_T_P_CALL.
      if (Character.isUpperCase(c) && i > 0) {
        sb.append('_');
      }
      sb.append(Character.toUpperCase(c));
    }
    return sb.toString();
  }

  // Creates the file through the processing environment's Filer and writes the whole source in one
  // go.
  private void writeSource(String qualifiedName, String source) {
    try {
      var file = processingEnv.getFiler().createSourceFile(qualifiedName);
      try (Writer writer = file.openWriter()) {
        writer.write(source);
      }
    } catch (IOException ex) {
      // I/O failures, including the Filer refusing to create the same type twice, surface as an
      // unchecked exception out of the processor.
      throw new IllegalStateException(ex);
    }
  }
}
