/*
 * Lists every class in a package and its subpackages, in directories and jars, across all
 * classpath roots. Each class name is read from the class file's metadata, and the class is loaded
 * without initialisation, so no static initialisers run. An I/O or loading failure becomes a
 * DaoException that names the package.
 */
package com.sysarel.macb.analysis;

import com.sysarel.macb.exception.DaoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * 
 * @title:ScanPackage
 * @descr:扫描包下的类（含子包），类目录和 jar 包均可
 *
 */
public class ScanPackage {

	public static List<Class<?>> getClassesByPackageName(String packageName) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		MetadataReaderFactory readerFactory = new CachingMetadataReaderFactory(resolver);
		try {
			Resource[] resources = resolver.getResources("classpath*:" + packageName.replace('.', '/') + "/**/*.class");
			for (Resource resource : resources) {
				String className = readerFactory.getMetadataReader(resource).getClassMetadata().getClassName();
				classes.add(Class.forName(className, false, resolver.getClassLoader()));
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new DaoException("包扫描异常：" + packageName + "，" + e.getMessage());
		}
		return classes;
	}

}
