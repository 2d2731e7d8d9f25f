package com.alroto.xutil;

/**
 * Holds one HTTP request and its result; it is filled in by XHttpClientThread.
 */
public class XHttpConn
{
	//
	// Web 연결 결과 코드
	//
	public static final int	XHTTP_UNKNOWN				= 0;
	public static final int	XHTTP_200_OK				= 1;
	public static final int	XHTTP_OPEN_FAIL				= 2;
	public static final int	XHTTP_PARAM_URL_ERROR		= 3;
	public static final int	XHTTP_UNKNOWN_HOST_ERROR	= 4;
	public static final int	XHTTP_EXCEPTION_ERROR		= 5;

	//
	// 결과처리를 위해서
	// 요청 종류 Type
	//
	public int	m_nRequestType		= 0;

	// Post 요청인가 ?
	public boolean	m_bIsPostMethod	= true;

	// URL 요청결과 값 - Handler를 상속받은 클래스에서 결과를 처리하기 위해서 꼭 필요하다.
	//
	XHandler	m_ResultHandler	= null;

	// URL 주소
	String	m_strUrl	= null;
	
	// 요청 파라미터 - name=user&password=1234 형태의 문자열을 "&" 문자를 기준으로 Split해서 사용한다.
	String	m_strParam	= null;

	// Connection을 처리하는 Thread 스레드 
	XHttpClientThread	m_connectionThread	= null;

	// URL 처리 결과
	public int	m_nWebOpenResult	= XHTTP_UNKNOWN;

	// URL 요청에 대한 결과 반환 값
	public String	m_strResultBodyText;

	// URL 요청 연결시 발생한 Exception
	public String	m_strException	= null;

	//
	// 서비스 정보 획득을 위한 정보
	//
	// 루트 키 이름
	//
	String	m_strRootName		= null;

	// 루트에 자식 노드가 있는지 여부
	public boolean	m_bRootHasChild	= true;

	// 서비스 정보 구문 분석...
	//
	public XXmlParser	m_XmlParser	= null;

	// Reference Object
	//
	public Object	m_RefObject	= null;

	// Connection 취소 함수
	public void cancelConn()
	{
		// The handler is cleared first so a still-running thread sends no result message.
		m_ResultHandler	= null;
		
		if (m_connectionThread != null && m_connectionThread.isAlive() == true)
		{
			m_connectionThread.interrupt();
		}
		m_connectionThread	= null;
	}

	// URL로 데이터를 요청하는 함수
	// handler		: 결과 값 리턴할 Handler
	// rootName		: 루트 키 이름
	// strUrl		: 요청 URL
	// strParam		: 요청 파라미터
	public boolean openUrl(XHandler handler, String rootName, String strUrl, String strParam)
	{
		if (m_connectionThread != null)
		{
			return false;
		}

		// Once a result is set the object cannot be reused, because nothing here resets
		// m_nWebOpenResult to XHTTP_UNKNOWN.
		if (m_nWebOpenResult != XHTTP_UNKNOWN)
		{
			return false;
		}

		// The URL may be empty here; the thread then reports XHTTP_PARAM_URL_ERROR.
		if (strUrl == null)
		{
			return false;
		}
		m_strRootName	= rootName; 
		m_ResultHandler	= handler;
		m_strUrl		= strUrl;
		m_strParam		= strParam;

		// Thread 생성 및 시작...
		m_connectionThread	= new XHttpClientThread(this);
		m_connectionThread.start();
		
		return true;
	}

};
