package com.raldefen.yinghuo.bean;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CustomAnno {
	
	public boolean isCanEmpty() default true;
	public boolean isCanNull() default true;
	public boolean canOverwrite() default true;
}
