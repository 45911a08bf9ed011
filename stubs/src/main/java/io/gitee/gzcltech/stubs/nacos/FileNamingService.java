/*
 * Stand-in for a Nacos naming server (none can be had on this machine): a nacos-client NamingService
 * that keeps each registered instance as a file <dir>/<group>/<service>/<ip>#<port>, so several
 * processes on this machine see the same instances. It answers the four calls ttm-http-nacos makes
 * (registerInstance, deregisterInstance, selectOneHealthyInstance, shutDown); any other call throws
 * UnsupportedOperationException. FileNamingServiceAutoConfiguration hands it to the application as
 * the NamingService bean when stubs.nacos.naming-dir is set.
 */
package io.gitee.gzcltech.stubs.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

public final class FileNamingService {

    private final Path root;

    private FileNamingService(Path root) {
        this.root = root;
    }

    public static NamingService create(Path root) {
        FileNamingService store = new FileNamingService(root);
        return (NamingService) Proxy.newProxyInstance(NamingService.class.getClassLoader(),
                new Class<?>[] {NamingService.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "registerInstance" -> {
                        if (args.length == 3 && args[2] instanceof Instance instance) {
                            store.register((String) args[0], (String) args[1], instance);
                            yield null;
                        }
                        // Only the three-argument form with an Instance is handled; the other
                        // overloads the Nacos client offers throw here.
                        throw new UnsupportedOperationException("stand-in: registerInstance" + args.length);
                    }
                    case "deregisterInstance" -> {
                        if (args.length == 4 && args[3] instanceof Integer port) {
                            store.deregister((String) args[0], (String) args[1], (String) args[2], port);
                            yield null;
                        }
                        throw new UnsupportedOperationException("stand-in: deregisterInstance" + args.length);
                    }
                    case "selectOneHealthyInstance" -> {
                        if (args.length == 2 && args[1] instanceof String group) {
                            yield store.selectOne((String) args[0], group);
                        }
                        throw new UnsupportedOperationException("stand-in: selectOneHealthyInstance" + args.length);
                    }
                    case "shutDown" -> null;
                    case "toString" -> "FileNamingService[" + root + "]";
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> throw new UnsupportedOperationException("stand-in: " + method.getName());
                });
    }

    private Path serviceDir(String service, String group) {
        return root.resolve(group).resolve(service);
    }

    private void register(String service, String group, Instance instance) throws NacosException {
        try {
            Path dir = Files.createDirectories(serviceDir(service, group));
            Path file = dir.resolve(instance.getIp() + "#" + instance.getPort());
            if (!Files.exists(file)) {
                Files.createFile(file);
            }
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }

    private void deregister(String service, String group, String ip, int port) throws NacosException {
        try {
            Files.deleteIfExists(serviceDir(service, group).resolve(ip + "#" + port));
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }

    private Instance selectOne(String service, String group) throws NacosException {
        Path dir = serviceDir(service, group);
        if (!Files.isDirectory(dir)) {
            // This returns null when the service has no instances, whereas the Nacos client's
            // selectOneHealthyInstance throws IllegalStateException.
            return null;
        }
        try (Stream<Path> files = Files.list(dir)) {
            List<String> names = files.map(p -> p.getFileName().toString()).filter(n -> n.contains("#")).toList();
            if (names.isEmpty()) {
                return null;
            }
            // This picks uniformly from the files, and the result is always marked healthy. The
            // Nacos client weighs its pick among healthy instances, and weight, cluster and
            // metadata are not stored here.
            String name = names.get(ThreadLocalRandom.current().nextInt(names.size()));
            Instance instance = new Instance();
            instance.setIp(name.substring(0, name.lastIndexOf('#')));
            instance.setPort(Integer.parseInt(name.substring(name.lastIndexOf('#') + 1)));
            instance.setHealthy(true);
            instance.setServiceName(service);
            return instance;
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }
}
