/*
 * Plain string names for WBEM client operations, grouped by kind: instance CRUD, enumeration and
 * association calls, pull-style enumeration control, method invocation, query execution, class
 * CRUD and enumeration, and qualifier type handling.
 */
package com.ws.wbem;

public class GenericOperationConstants {
	/**
	 * Each constant's value is spelled exactly like its field name, so a value can be written or
	 * compared as the operation's literal name. The fields are public static final Strings on a
	 * class with no other members.
	 */
	public static final String
		GetInstance = "GetInstance",
		DeleteInstance = "DeleteInstance",
		ModifyInstance = "ModifyInstance",
		CreateInstance = "CreateInstance",
		
		EnumerateInstances = "EnumerateInstances",
		EnumerateInstanceNames = "EnumerateInstanceNames",
		Associators = "Associators",
		AssociatorNames = "AssociatorNames",
		References = "References",
		ReferenceNames = "ReferenceNames",
		OpenEnumerateInstances = "OpenEnumerateInstances",
		OpenEnumerateInstancePaths = "OpenEnumerateInstancePaths",
		OpenAssociators = "OpenAssociators",
		OpenAssociatorPaths = "OpenAssociatorPaths",
		OpenReferences = "OpenReferences",
		OpenReferencePaths = "OpenReferencePaths",
		OpenQueryInstances = "OpenQueryInstances",
		
		PullInstancesWithPath = "PullInstancesWithPath",
		PullInstancePaths = "PullInstancePaths",
		PullInstances = "PullInstances",
		CloseEnumeration = "CloseEnumeration",
		EnumerationCount = "EnumerationCount",
		
		InvokeMethod = "InvokeMethod",
		InvokeStaticMethod= "InvokeStaticMethod",
		
		ExecuteQuery = "ExecuteQuery",
		
		GetClass = "GetClass",
		DeleteClass = "DeleteClass",
		ModifyClass = "ModifyClass",
		CreateClass = "CreateClass",
		
		EnumerateClasses = "EnumerateClasses",
		EnumerateClassNames = "EnumerateClassNames",
		AssociatorClasses = "AssociatorClasses",
		AssociatorClassPaths = "AssociatorClassPaths",
		ReferenceClasses = "ReferenceClasses",
		ReferenceClassPaths = "ReferenceClassPaths",
		
		GetQualifierType = "GetQualifierType",
		DeleteQualifierType = "DeleteQualifierType",
		ModifyQualifierType = "ModifyQualifierType",
		CreateQualifierType = "CreateQualifierType",
		EnumerateQualifierTypes = "EnumerateQualifierTypes";
}
