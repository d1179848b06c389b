/* Stand-in for JST's org.eclipse.jst.jsp.core.internal.java.JSPTranslator: translates a JSP page to a Java class:
   page directive imports become imports, declarations (<%! %>, jsp:declaration) class members, scriptlets
   (<% %>, jsp:scriptlet) statements and expressions (<%= %>, jsp:expression) out.print calls of a
   _jspService method that has the JSP implicit objects; template text and comments are left out. Keeps
   where each piece of JSP code went, to map Java offsets back to the page. */
package org.eclipse.jst.jsp.core.internal.java;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

public class JSPTranslator {

    private static final Pattern IMPORT = Pattern.compile( "import\\s*=\\s*([\"'])(.*?)\\1", Pattern.DOTALL );

    private String className = "_jsp_translation";
    private StringBuffer translation = new StringBuffer();

    /** { java offset, jsp offset, length } of each piece of JSP code copied into the translation. */
    private final List<int[]> ranges = new ArrayList<>();

    public void setClassname( final String name ) {
        this.className = name;
    }

    public String getClassname() {
        return this.className;
    }

    /** Makes a class name from a JSP file name, e.g. "index.jsp" gives "_index". */
    public static String classNameFor( final String fileName ) {
        String base = fileName;
        final int dot = base.lastIndexOf( '.' );
        if( dot > 0 ) {
            base = base.substring( 0, dot );
        }
        final StringBuilder b = new StringBuilder( "_" );
        for( char c : base.toCharArray() ) {
            b.append( Character.isJavaIdentifierPart( c ) ? c : '_' );
        }
        return b.toString();
    }

    public StringBuffer getTranslation() {
        return this.translation;
    }

    public void translate( final IDocument jspDocument ) {
        translate( jspDocument.get() );
    }

    public void translate( final String jsp ) {
        this.ranges.clear();
        final List<int[]> imports = new ArrayList<>();
        final List<int[]> declarations = new ArrayList<>();
        final List<int[]> code = new ArrayList<>();
        final List<Boolean> isExpression = new ArrayList<>();
        int i = 0;
        while( i < jsp.length() ) {
            if( jsp.startsWith( "<%--", i ) ) {
                final int end = jsp.indexOf( "--%>", i + 4 );
                i = end < 0 ? jsp.length() : end + 4;
            }
            else if( jsp.startsWith( "<%@", i ) ) {
                // Only the page directive's import attribute is read here, so an include directive
                // adds nothing to the translation. JST's translator instead translates the
                // included fragment's code as part of the page.
                final int end = endOf( jsp, i + 3, "%>" );
                final String directive = jsp.substring( i + 3, end );
                if( directive.trim().startsWith( "page" ) ) {
                    final Matcher m = IMPORT.matcher( directive );
                    while( m.find() ) {
                        final int start = i + 3 + m.start( 2 );
                        int p = start;
                        for( String part : m.group( 2 ).split( ",", -1 ) ) {
                            final int lead = part.length() - part.stripLeading().length();
                            if( part.trim().length() > 0 ) {
                                imports.add( new int[] { p + lead, part.trim().length() } );
                            }
                            p += part.length() + 1;
                        }
                    }
                }
                i = Math.min( jsp.length(), end + 2 );
            }
            else if( jsp.startsWith( "<%!", i ) ) {
                final int end = endOf( jsp, i + 3, "%>" );
                declarations.add( new int[] { i + 3, end - ( i + 3 ) } );
                i = Math.min( jsp.length(), end + 2 );
            }
            else if( jsp.startsWith( "<%=", i ) ) {
                final int end = endOf( jsp, i + 3, "%>" );
                code.add( new int[] { i + 3, end - ( i + 3 ) } );
                isExpression.add( true );
                i = Math.min( jsp.length(), end + 2 );
            }
            else if( jsp.startsWith( "<%", i ) ) {
                final int end = endOf( jsp, i + 2, "%>" );
                code.add( new int[] { i + 2, end - ( i + 2 ) } );
                isExpression.add( false );
                i = Math.min( jsp.length(), end + 2 );
            }
            else if( jsp.startsWith( "<jsp:declaration>", i ) ) {
                final int s = i + "<jsp:declaration>".length();
                final int end = endOf( jsp, s, "</jsp:declaration>" );
                declarations.add( new int[] { s, end - s } );
                i = Math.min( jsp.length(), end + "</jsp:declaration>".length() );
            }
            else if( jsp.startsWith( "<jsp:expression>", i ) ) {
                final int s = i + "<jsp:expression>".length();
                final int end = endOf( jsp, s, "</jsp:expression>" );
                code.add( new int[] { s, end - s } );
                isExpression.add( true );
                i = Math.min( jsp.length(), end + "</jsp:expression>".length() );
            }
            else if( jsp.startsWith( "<jsp:scriptlet>", i ) ) {
                final int s = i + "<jsp:scriptlet>".length();
                final int end = endOf( jsp, s, "</jsp:scriptlet>" );
                code.add( new int[] { s, end - s } );
                isExpression.add( false );
                i = Math.min( jsp.length(), end + "</jsp:scriptlet>".length() );
            }
            else {
                // Template text, custom tags and jsp:useBean actions are all skipped one character
                // at a time. JST's translator instead declares the variables of useBean beans and
                // tag variables in the translation.
                i++;
            }
        }

        final StringBuffer b = new StringBuffer();
        b.append( "import javax.servlet.*;\nimport javax.servlet.http.*;\nimport javax.servlet.jsp.*;\n" );
        for( int[] imp : imports ) {
            b.append( "import " );
            copy( b, jsp, imp );
            b.append( ";\n" );
        }
        b.append( "\npublic class " ).append( this.className ).append( " {\n" );
        for( int[] decl : declarations ) {
            copy( b, jsp, decl );
            b.append( "\n" );
        }
        b.append( "public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)\n" );
        b.append( "        throws java.io.IOException, javax.servlet.ServletException {\n" );
        // The implicit objects are all set to null, and no exception variable is declared even for
        // a page whose page directive sets isErrorPage. JST's translation declares exception for
        // such error pages.
        b.append( "javax.servlet.jsp.PageContext pageContext = null;\n" );
        b.append( "javax.servlet.http.HttpSession session = null;\n" );
        b.append( "javax.servlet.ServletContext application = null;\n" );
        b.append( "javax.servlet.ServletConfig config = null;\n" );
        b.append( "javax.servlet.jsp.JspWriter out = null;\n" );
        b.append( "Object page = this;\n" );
        for( int k = 0; k < code.size(); k++ ) {
            if( isExpression.get( k ) ) {
                b.append( "out.print(" );
                copy( b, jsp, code.get( k ) );
                b.append( ");\n" );
            }
            else {
                copy( b, jsp, code.get( k ) );
                b.append( "\n" );
            }
        }
        b.append( "}\n}\n" );
        this.translation = b;
    }

    private static int endOf( final String jsp, final int from, final String end ) {
        final int e = jsp.indexOf( end, from );
        return e < 0 ? jsp.length() : e;
    }

    private void copy( final StringBuffer b, final String jsp, final int[] range ) {
        this.ranges.add( new int[] { b.length(), range[ 0 ], range[ 1 ] } );
        b.append( jsp, range[ 0 ], range[ 0 ] + range[ 1 ] );
    }

    /** The offset in the JSP page of an offset in the translation; -1 for generated code. */
    public int getJspOffset( final int javaOffset ) {
        for( int[] r : this.ranges ) {
            if( javaOffset >= r[ 0 ] && javaOffset <= r[ 0 ] + r[ 2 ] ) {
                return r[ 1 ] + javaOffset - r[ 0 ];
            }
        }
        return -1;
    }
}
