server:
  port: ${port}

spring:
  application:
    name: ${appName!}
  profiles:
    active: ${profileActive}
<#if cloudNacos??>
  cloud:
    nacos:
      discovery:
        server-addr: ${cloudNacos.serverAddrs}
</#if>
