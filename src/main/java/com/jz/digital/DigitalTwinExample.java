/*
 * Starts a Spring context over the com.jz.digital package and finds the DigitalTwinService public
 * method whose name and parameter count match the command line. It passes that method the
 * remaining arguments and prints its return value as JSON. Try-with-resources closes the context
 * when main ends or throws.
 */
package com.jz.digital;

import com.alibaba.fastjson.JSON;
import com.jz.digital.service.DigitalTwinService;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/***
 * 示例：调用DigitalTwinService中按名称指定的方法，并以JSON打印结果
 * 	用法：DigitalTwinExample 方法名 [参数...]
 */
public class DigitalTwinExample {
    public static void main(String[] args) throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.jz.digital")) {
            DigitalTwinService service = context.getBean(DigitalTwinService.class);
            Method method = Arrays.stream(DigitalTwinService.class.getMethods())
                    .filter(m -> m.getName().equals(args[0]) && m.getParameterCount() == args.length - 1)
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no such method: " + args[0]));
            Object[] params = new Object[args.length - 1];
            for (int i = 0; i < params.length; i++) {
                // A long parameter is parsed from its text; the others are strings.
                params[i] = method.getParameterTypes()[i] == long.class ? Long.parseLong(args[i + 1]) : args[i + 1];
            }
            // For example, the arguments getTaskStatus T300 call getTaskStatus with the text
            // "T300". A failure inside the invoked method surfaces here as
            // InvocationTargetException.
            System.out.println(JSON.toJSONString(method.invoke(service, params)));
        }
    }
}
