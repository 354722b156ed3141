/*
 * Catches any exception that escapes a controller, logs it, and returns it to the client as a
 * Result body instead of an error page.
 */
package uml.tech.bigdata.servicecalcarea.config;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import uml.tech.bigdata.servicecalcarea.pojo.Result;

/**
 * 全局异常捕获到返回
 *
 * @see Result
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    Log log = LogFactory.get();

    @ExceptionHandler(Exception.class)
    @ResponseStatus(code = HttpStatus.OK)
    public Result handler(Exception e) {
        log.error(e);
        Result result = new Result();
        result.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        result.setMessage(ExceptionUtil.getMessage(e));
        // The full stack trace is sent back in the response body along with the message.
        result.setTrace(ExceptionUtil.stacktraceToString(e));
        return result;
    }
}
