spring:
  datasource:
    url: ${db.url}
    username: ${db.username}
    password: ${db.password!}
    driver-class-name: ${db.driverName}
